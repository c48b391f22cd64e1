/*
 * Declares what every ad network adaptor offers: its ad type and network name, a fresh banner
 * view, precaching and showing of an interstitial, a support check by code, and resume and destroy
 * calls.
 */
package com.rentavik.lib.component;

import android.view.View;

/**
 * An ad network's adaptor: gives banner views, precaches and shows interstitials, and reports to
 * its IRentavikAdaptorListener.
 */
public interface IRentavikAdaptor {

    /** The kind of ad an adaptor gives. */
    enum AdType {
        BANNER_AD_TYPE,
        INTERSTITIAL_AD_TYPE
    }

    /** What a caller may ask an adaptor whether it supports, by code. */
    enum AdTypeCode {
        PRECACHE_INTERSTITIAL("precacheInterstitial");

        private final String mCode;

        AdTypeCode(String code) {
            mCode = code;
        }

        public String getCode() {
            return mCode;
        }
    }

    AdType getAdType();

    String getNetworkName();

    /** A banner's view, or null when the ad shows in an activity of its own. */
    View getNewAd();

    View precacheAd();

    void precacheInterstitialAd();

    void showPrecachedInterstitialAd();

    /**
     * Takes a code string such as AdTypeCode.PRECACHE_INTERSTITIAL.getCode(), which is
     * "precacheInterstitial".
     */
    boolean supports(String adTypeCode);

    void resume();

    void destroy();
}
