package com.inmobi.androidsdk.impl;

/**
 * Stand-in for the InMobi SDK's ad view (the SDK is not served by a registry): a plain object that
 * a delegate is told about.
 */
public class InMobiAdView {
}
