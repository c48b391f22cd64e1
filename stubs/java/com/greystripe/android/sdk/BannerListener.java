package com.greystripe.android.sdk;

/**
 * Stand-in for the Greystripe SDK's banner listener (the SDK is not served by a registry).
 */
public interface BannerListener {
    void onFailedToReceiveAd(BannerView bannerView);

    void onReceivedAd(BannerView bannerView);
}
