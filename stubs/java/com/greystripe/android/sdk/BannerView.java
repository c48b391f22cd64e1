package com.greystripe.android.sdk;

/**
 * Stand-in for the Greystripe SDK's banner view (the SDK is not served by a registry): a plain
 * object that a banner listener is told about.
 */
public class BannerView {
}
