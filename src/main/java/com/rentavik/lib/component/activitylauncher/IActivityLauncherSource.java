/*
 * Declares the hooks ActivtyLauncher calls in order: isAllowedToLaunch, then beforeLaunch and
 * getIntent, then onActivityNotFound only when the start fails.
 */
package com.rentavik.lib.component.activitylauncher;

import android.content.Intent;

/**
 * What an ActivtyLauncher starts: the intent, whether it may start now, and what to do around it.
 */
public interface IActivityLauncherSource {
    void beforeLaunch();

    Intent getIntent();

    boolean isAllowedToLaunch();

    void onActivityNotFound(String adNetwork);
}
