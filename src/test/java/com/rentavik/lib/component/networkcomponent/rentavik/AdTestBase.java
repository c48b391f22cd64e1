/*
 * Sets up each ad test with mounted external storage that reports free space, an empty video
 * cache, cleared showing flags and a loopback HTTP server on a free port, and stops that server
 * after the test. The class is its own adaptor listener, so every callback becomes one string in
 * mHeard, and tests compare those strings against exact lists. Tests build adaptors from JSON with
 * adaptor, advance main-looper time with idle, start whatever activity an adaptor launched with
 * startedActivity, and poll background threads with await.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.Gson;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.network.beans.ResponseBean;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * Makes adaptors through the factory as a host app does, with mounted external storage and a local
 * ad server that serves 200 KB at /v.mp4 and records every request path.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase implements IRentavikAdaptorListener {

    /**
     * 200 * 1024 = 204800 bytes; tests compare the length of the cached file against this value.
     */
    static final int VIDEO_SIZE = 200 * 1024;

    /** The host app's activity, which the ads are made in. */
    final Activity mContext = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> mHeard = new CopyOnWriteArrayList<String>();
    /**
     * The server's handler thread adds to this list while the test thread reads it, so it is a
     * copy-on-write list.
     */
    final List<String> mRequests = new CopyOnWriteArrayList<String>();
    HttpServer mServer;
    /**
     * Holds the base URL with the port the server actually bound; it is set only once
     * setUpStorageAndServer has run.
     */
    String mHost;

    /**
     * Each callback becomes one space-joined string, e.g. "didLoad rentavikScript false".
     */
    public void didLoad(String adNetwork, boolean isPrecache) {
        mHeard.add("didLoad " + adNetwork + " " + isPrecache);
    }

    /**
     * The message is appended as it is, so an empty message leaves a trailing space, as in
     * "failedToLoad rentavikScript true ".
     */
    public void failedToLoad(String adNetwork, boolean isPrecache, String message) {
        mHeard.add("failedToLoad " + adNetwork + " " + isPrecache + " " + message);
    }

    public void adWasClicked(String adNetwork, boolean isPrecache) {
        mHeard.add("adWasClicked " + adNetwork + " " + isPrecache);
    }

    @Before
    public void setUpStorageAndServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 total, free and available blocks for the external directory, so the
        // cache finds room to write.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // One cache per application: each test has a new one.
        ReflectionHelpers.setStaticField(VideoCache.class, "sInstance", null);
        // These static showing flags would otherwise carry over between tests in the same process,
        // and a later launch would be refused.
        ScriptFullscreen.sIsShowing = false;
        VideoFullscreen.sIsShowingVideoNow = false;
        // Port 0 lets the system choose a free port; a backlog of 0 takes the default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            mRequests.add(exchange.getRequestURI().getPath());
            boolean video = exchange.getRequestURI().getPath().equals("/v.mp4");
            // A length of -1 sends no body, which suits the 204 answer; /v.mp4 gets 200 and
            // exactly VIDEO_SIZE zero bytes.
            exchange.sendResponseHeaders(video ? 200 : 204, video ? VIDEO_SIZE : -1);
            if (video) {
                exchange.getResponseBody().write(new byte[VIDEO_SIZE]);
            }
            exchange.close();
        });
        mServer.start();
        mHost = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    /**
     * Follows a host app's order: initialize sees only the context, then the parsed response and
     * this test, as the listener, are added before createAdaptor. Gson's fromJson reads the
     * lenient JSON the tests write, with unquoted names and single quotes.
     */
    IRentavikAdaptor adaptor(String responseJson) {
        RentavikAdaptorFactory factory = new RentavikAdaptorFactory();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(RentavikAdaptorFactory.CONTEXT_KEY, mContext);
        factory.initialize(params);
        params.put(RentavikAdaptorFactory.RESPONSE_KEY, new Gson().fromJson(responseJson, ResponseBean.class));
        params.put(RentavikAdaptorFactory.LISTENER_KEY, this);
        return factory.createAdaptor(params);
    }

    /**
     * Advances the main looper's clock and runs whatever falls due in that span, such as posted
     * loads and show timers; it never waits for other threads.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity the adaptor asked for, started; null when it asked for none. */
    Activity startedActivity() {
        // Takes the next recorded start, so a second call gives the following one, or null.
        Intent intent = shadowOf(mContext).getNextStartedActivity();
        return intent == null ? null : Robolectric.buildActivity(RentavikFullscreenActivity.class, intent).setup().get();
    }

    /**
     * Polls up to 100 times at 100 ms, about 10 s in all, then checks once more and fails with "no
     * " followed by what.
     */
    static void await(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); ++i) {
            Thread.sleep(100);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("no " + what);
        }
    }
}
