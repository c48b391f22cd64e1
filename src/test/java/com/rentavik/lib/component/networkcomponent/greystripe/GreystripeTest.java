/*
 * Robolectric tests for an ad SDK's banner and interstitial adaptors. The banner wrapper must pass
 * exactly one outcome to its listener, however many callbacks arrive. The interstitial fetcher
 * polls the SDK and reports a ready ad as a precache load, or reports a failure once its polls run
 * out. Listener records each call as a string and counts down a latch on a load or a failure, so
 * tests can wait for the asynchronous outcome.
 */
package com.rentavik.lib.component.networkcomponent.greystripe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;
import com.greystripe.android.sdk.GSSDK;
import com.rentavik.lib.component.IRentavikAdaptorListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GreystripeTest {

    /** Records what the adaptor's listener hears, and counts it down. */
    static class Listener implements IRentavikAdaptorListener {
        final List<String> mHeard = new ArrayList<String>();
        /**
         * A single count: the first load or failure releases the waiting test, and clicks never
         * count down.
         */
        final CountDownLatch mOutcome = new CountDownLatch(1);

        public void didLoad(String adNetwork, boolean isPrecache) {
            mHeard.add("didLoad " + adNetwork + " " + isPrecache);
            mOutcome.countDown();
        }

        public void failedToLoad(String adNetwork, boolean isPrecache, String message) {
            mHeard.add("failedToLoad " + adNetwork + " " + isPrecache + " " + message);
            mOutcome.countDown();
        }

        public void adWasClicked(String adNetwork, boolean isPrecache) {
            mHeard.add("adWasClicked " + adNetwork);
        }
    }

    @Test
    public void bannerWrapperPassesOneOutcome() {
        final List<String> outcomes = new ArrayList<String>();
        final BannerView banner = new BannerView();
        BannerGsLifecycleAdaptor wrapper = new BannerGsLifecycleAdaptor(new BannerListener() {
            public void onFailedToReceiveAd(BannerView bannerView) { outcomes.add("failed"); }
            public void onReceivedAd(BannerView bannerView) { outcomes.add(bannerView == banner ? "received" : "other"); }
        }, "top");
        // Received, failed, received: only the first reaches the inner listener, and with the same
        // banner instance.
        wrapper.onReceivedAd(banner);
        wrapper.onFailedToReceiveAd(banner);
        wrapper.onReceivedAd(banner);
        assertEquals(Arrays.asList("received"), outcomes);
    }

    @Test
    public void interstitialFetcherReportsAReadyAd() throws Exception {
        Listener listener = new Listener();
        GSSDK sdk = new GSSDK();
        // The ad is ready at once, so the fetcher reports success without waiting out its polls.
        sdk.setAdReady(true);
        GsInterstitialFetcher fetcher = new GsInterstitialFetcher(new InterstitalGsLifecycleAdaptor(listener, "full"), sdk);
        fetcher.fetchInterstitial();
        assertTrue(listener.mOutcome.await(5, TimeUnit.SECONDS));
        assertTrue(fetcher.isFetched());
        assertEquals(Arrays.asList("didLoad greystripe true"), listener.mHeard);
    }

    @Test
    public void interstitialFetcherGivesUpAfterItsPolls() throws Exception {
        Listener listener = new Listener();
        InterstitalGsLifecycleAdaptor adaptor = new InterstitalGsLifecycleAdaptor(listener, "full");
        long start = System.currentTimeMillis();
        // A fresh SDK never reports a ready ad, so the fetcher keeps polling until it gives up.
        new GsInterstitialFetcher(adaptor, new GSSDK()).fetchInterstitial();
        assertTrue(listener.mOutcome.await(20, TimeUnit.SECONDS));
        // Giving up must take at least 14 seconds, which is why the latch allows 20.
        assertTrue(System.currentTimeMillis() - start >= 14000);
        // A late success after the failure must add nothing to what the listener heard.
        adaptor.success(null);
        assertEquals(Arrays.asList("failedToLoad greystripe true Not ready yet."), listener.mHeard);
    }
}
