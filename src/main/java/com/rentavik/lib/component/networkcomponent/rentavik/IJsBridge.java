/*
 * Declares the two calls a page makes: opening a URL outside the ad and closing the activity.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

/**
 * What a fullscreen script ad's page may call, as the JavaScript object "ScriptActivity".
 */
interface IJsBridge {
    void openExternalURL(String url);

    void closeActivity();
}
