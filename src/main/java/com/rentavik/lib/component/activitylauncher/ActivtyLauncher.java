/*
 * Launches an activity for an IActivityLauncherSource: callers chain setNetworkName and setTag,
 * then call launchActivity, which checks the source, lets it prepare, starts its intent from the
 * stored context and reports a missing activity back. The name and tag only go into log lines and
 * into the not-found report.
 */
package com.rentavik.lib.component.activitylauncher;

import android.content.ActivityNotFoundException;
import android.content.Context;

import com.rentavik.lib.util.LoggerExt;

/**
 * Starts a source's activity when the source allows it, and tells the source when no activity
 * answers the intent.
 */
public class ActivtyLauncher {

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private final IActivityLauncherSource mSource;
    private final Context mContext;
    private String mNetworkName;
    private String mTag;

    public ActivtyLauncher(final IActivityLauncherSource source, final Context context) {
        mSource = source;
        mContext = context;
    }

    public ActivtyLauncher setNetworkName(final String networkName) {
        mNetworkName = networkName;
        return this;
    }

    public ActivtyLauncher setTag(final String tag) {
        mTag = tag;
        return this;
    }

    public void launchActivity() {
        if (!mSource.isAllowedToLaunch()) {
            LOG.logInfo(mTag, "An ad of {0} is showing already.", mNetworkName);
            return;
        }
        // Runs before the start, so the source is already prepared even when no activity is found.
        mSource.beforeLaunch();
        try {
            mContext.startActivity(mSource.getIntent());
        } catch (ActivityNotFoundException e) {
            LOG.logError(mTag, "Cannot start the activity of {0}. Did you add it to your manifest file?", mNetworkName);
            mSource.onActivityNotFound(mNetworkName);
        }
    }
}
