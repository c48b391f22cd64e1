package com.greystripe.android.sdk;

/**
 * Stand-in for the Greystripe SDK (not served by a registry). It has no ad server, so it has no ad
 * ready unless a test's own call to setAdReady says so.
 */
public class GSSDK {

    private volatile boolean mAdReady;

    public boolean isAdReady() {
        return mAdReady;
    }

    /** For tests only. */
    public void setAdReady(boolean adReady) {
        mAdReady = adReady;
    }
}
