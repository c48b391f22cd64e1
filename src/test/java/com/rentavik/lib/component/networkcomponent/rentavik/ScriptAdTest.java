/*
 * Tests the HTML ad adaptor in two forms. A banner is a WebView whose client turns page events
 * into listener calls. A fullscreen ad runs in RentavikFullscreenActivity, where a
 * ScriptFullscreen holds the WebView. The JSON fields dataType, isInterstital and offer choose the
 * ad type and the way it is shown, and the expected mHeard lists fix both the order and the exact
 * text of the callbacks.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.rentavik.lib.component.IRentavikAdaptor;

import java.util.Arrays;

import org.junit.Test;

public class ScriptAdTest extends AdTestBase {

    @Test
    public void bannerLoadsTheWrappedHtmlAndReportsLoadFirstClickAndError() {
        // dataType 1 gives a banner. Its load is posted, so nothing is loaded straight after
        // getNewAd; after 100 ms of looper time the fragment is loaded wrapped in a complete html
        // document.
        IRentavikAdaptor adaptor = adaptor("{data:{dataType:1, data:'<b>ad</b>'}}");
        assertEquals(IRentavikAdaptor.AdType.BANNER_AD_TYPE, adaptor.getAdType());
        WebView view = (WebView) adaptor.getNewAd();
        assertNull(shadowOf(view).getLastLoadDataWithBaseURL());
        idle(100);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("<body><b>ad</b></body></html>"));

        WebViewClient client = shadowOf(view).getWebViewClient();
        // This first page finish reports didLoad; the later finish, after onReceivedError, adds
        // nothing, since the expected list holds a single didLoad.
        client.onPageFinished(view, "about:blank");
        // The first link is taken over, reported once as a click and kept as the location; the
        // second link neither replaces it nor reports again.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1/click"));
        client.shouldOverrideUrlLoading(view, "http://127.0.0.1/other");
        assertEquals("http://127.0.0.1/click", ((RentavikScriptAdaptor) adaptor).getOverridenLocationUrl());
        // Error -2 with description "down" gives the message "Failed to load <url> because of
        // down".
        client.onReceivedError(view, -2, "down", "http://127.0.0.1/ad");
        client.onPageFinished(view, "http://127.0.0.1/ad");
        assertEquals(Arrays.asList("didLoad rentavikScript false", "adWasClicked rentavikScript false",
                "failedToLoad rentavikScript false Failed to load http://127.0.0.1/ad because of down"), mHeard);
    }

    @Test
    public void fullscreenPrecachesThenShowsAndClosesAfterItsShowTime() {
        // interstitialShowtime 5 means seconds: the activity is still open at 4900 ms and
        // finishing at 5000 ms.
        IRentavikAdaptor adaptor = adaptor("{data:{isInterstital:1, data:'<p>full</p>', interstitialShowtime:5}}");
        assertEquals(IRentavikAdaptor.AdType.INTERSTITIAL_AD_TYPE, adaptor.getAdType());
        // Precaching is posted, so nothing is heard until the looper runs.
        adaptor.precacheInterstitialAd();
        assertTrue(mHeard.isEmpty());
        idle(100);
        // An adaptor made from JSON with no interstitial flag fails its precache with an empty
        // message, hence the trailing space in the expected text.
        adaptor("{data:{data:'banner'}}").precacheInterstitialAd();
        idle(100);
        assertEquals(Arrays.asList("didLoad rentavikScript true", "failedToLoad rentavikScript true "), mHeard);

        adaptor.showPrecachedInterstitialAd();
        Activity activity = startedActivity();
        WebView page = ((ScriptFullscreen) ((RentavikFullscreenActivity) activity).mCallbacks).mWebView;
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<p>full</p>"));
        idle(4900);
        assertFalse(activity.isFinishing());
        idle(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullscreenPageClosesItThroughTheBridgeAndBackHidesItsVideo() {
        // With offer 1, getNewAd opens the page fullscreen after a posted step, and a complete
        // html document is loaded without wrapping.
        IRentavikAdaptor adaptor = adaptor("{offer:1, data:{data:'<html>page</html>'}}");
        adaptor.getNewAd();
        idle(100);
        RentavikFullscreenActivity activity = (RentavikFullscreenActivity) startedActivity();
        WebView page = ((ScriptFullscreen) activity.mCallbacks).mWebView;
        assertEquals("<html>page</html>", shadowOf(page).getLastLoadDataWithBaseURL().data);

        final boolean[] hidden = { false };
        // A custom view from the page hides the WebView. Back then calls the page's hide callback,
        // shows the WebView again and is consumed (true).
        shadowOf(page).getWebChromeClient().onShowCustomView(new FrameLayout(activity), new WebChromeClient.CustomViewCallback() {
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        assertEquals(View.GONE, page.getVisibility());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, page.getVisibility());

        // The page reaches the activity through the JavaScript interface named ScriptActivity:
        // openExternalURL starts a browsable view of the URL, and closeActivity finishes the
        // activity.
        IJsBridge bridge = (IJsBridge) shadowOf(page).getJavascriptInterface("ScriptActivity");
        bridge.openExternalURL("http://127.0.0.1/offer");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1/offer", opened.getDataString());
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
        bridge.closeActivity();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchIsRefusedWhileOneShowsUntilActivityNotFoundClearsIt() {
        IRentavikAdaptor adaptor = adaptor("{data:{isInterstital:1, data:'x'}}");
        // The first show sets the showing flag, so the second starts nothing. onActivityNotFound
        // reports the failure and clears the flag, so the third show launches again.
        adaptor.showPrecachedInterstitialAd();
        assertTrue(shadowOf(mContext).getNextStartedActivity() != null);
        adaptor.showPrecachedInterstitialAd();
        assertNull(shadowOf(mContext).getNextStartedActivity());

        ((RentavikScriptAdaptor) adaptor).onActivityNotFound("rentavikScript");
        assertEquals(Arrays.asList("failedToLoad rentavikScript true Fullscreen activity not found"), mHeard);
        adaptor.showPrecachedInterstitialAd();
        assertTrue(shadowOf(mContext).getNextStartedActivity() != null);
    }
}
