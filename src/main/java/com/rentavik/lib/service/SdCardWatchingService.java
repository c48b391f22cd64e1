/*
 * Relays external-storage broadcasts to registered listeners. startWatching registers one static
 * receiver with the application context for the mounted, unmounted, removed and bad-removal
 * actions. onReceive turns the action into a boolean and calls every listener in LISTENERS.
 * Listeners added before or after startWatching all hear later broadcasts, because the receiver
 * reads the shared list on each delivery.
 */
package com.rentavik.lib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when external storage is mounted or goes away.
 */
public final class SdCardWatchingService {

    /** Hears external storage come (true) and go (false). */
    public interface StateListener {
        void notifySdCardStateChanged(boolean isMounted);
    }

    /**
     * Copy-on-write, so a listener can be added while a broadcast is iterating without a
     * ConcurrentModificationException; a listener added twice is called twice.
     */
    private static final List<StateListener> LISTENERS = new CopyOnWriteArrayList<StateListener>();

    private static final BroadcastReceiver RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only mounted gives true; unmounted, removed and bad removal all give false.
            boolean isMounted = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction());
            for (StateListener listener : LISTENERS) {
                listener.notifySdCardStateChanged(isMounted);
            }
        }
    };

    private static Context sWatchedApplication;

    private SdCardWatchingService() {
    }

    /** Watches from the first call for an application on, for that application's life. */
    public static synchronized void startWatching(Context context) {
        Context application = context.getApplicationContext();
        // Compared by identity, so a second call with the same application registers nothing more.
        if (sWatchedApplication != application) {
            sWatchedApplication = application;
            IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            // Media broadcasts carry a file: URI.
            filter.addDataScheme("file");
            application.registerReceiver(RECEIVER, filter);
        }
    }

    public static void addNotificationListener(StateListener listener) {
        LISTENERS.add(listener);
    }
}
