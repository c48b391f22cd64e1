/*
 * Hosts one Callbacks implementation per activity: onCreate reads the intent's id, builds a
 * VideoFullscreen for the video id and a ScriptFullscreen for any other or missing id, and sets
 * its view as content. Lifecycle calls then go to the callbacks, while touch and key-down events
 * go to them first and fall back to the platform.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a fullscreen ad: the script or the video implementation that the intent's
 * "imlementationIdKey" names, which gets the activity's lifecycle, touch and key events.
 */
public class RentavikFullscreenActivity extends Activity {

    /** An implementation of the activity's content. */
    interface Callbacks {
        View onCreate(Bundle savedInstanceState, Activity activity);

        /** How to attach the view, or null for the default. */
        ViewGroup.LayoutParams getAttachParameters();

        boolean onTouchEvent(Activity parent, MotionEvent event);

        boolean onKey(Activity parent, int keyCode, KeyEvent event);

        void onResume(Activity parent);

        void onPause(Activity parent);

        void onDestroy(Activity parent);
    }

    Callbacks mCallbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra's key is spelled as it stands here; a sender must use the same text.
        final int implementationId = getIntent().getIntExtra("imlementationIdKey", ScriptFullscreen.IMPLEMENTATION_ID);
        mCallbacks = implementationId == VideoFullscreen.IMPLEMENTATION_ID ? new VideoFullscreen() : new ScriptFullscreen();
        final View view = mCallbacks.onCreate(savedInstanceState, this);
        final ViewGroup.LayoutParams attachParameters = mCallbacks.getAttachParameters();
        if (attachParameters != null) {
            setContentView(view, attachParameters);
        } else {
            setContentView(view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume, so the activity is already resumed when the content starts.
        mCallbacks.onResume(this);
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause, as onDestroy below runs before super.onDestroy, while the
        // activity is still whole for the callbacks.
        mCallbacks.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mCallbacks.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mCallbacks.onTouchEvent(this, event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-down is forwarded; key-up goes to the platform untouched.
        return mCallbacks.onKey(this, keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
