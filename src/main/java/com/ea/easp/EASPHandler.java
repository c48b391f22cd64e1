/*
 * Ties the native module's lifetime to an Activity's callbacks. onCreate starts the JNI side and
 * then device info, and onDestroy stops them in reverse order, so device info is shut down before
 * the native layer. The constructor keeps only the activity, in a static field that the whole
 * package can read. The remaining callbacks only log or do nothing.
 */
package com.ea.easp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

public class EASPHandler {
	private static final String kMODULE_TAG = "EASPHandler";
	
	/**
	 * Static, so each new handler replaces the activity for every reader, including code that
	 * saved no reference to this instance.
	 */
	public static Activity mActivity = null;
	public static ViewGroup mViewGroup = null;

	public EASPHandler(Activity activity, ViewGroup viewGroup, GLSurfaceView surfaceView) {
        mActivity = activity;
    }

    public void onCreate() {
    	Log.d(kMODULE_TAG, "onCreate()...");
        initEASPJNI();
        DeviceInfoUtil.init();
        Log.d(kMODULE_TAG, "...onCreate()");
    }

    public void onDestroy() {
    	Log.d(kMODULE_TAG, "onDestroy()...");
        DeviceInfoUtil.shutdown();
        shutdownEASPJNI();
        Log.d(kMODULE_TAG, "...onDestroy()");
    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Returning false reports the key as not consumed, so the caller can handle it elsewhere.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.i(kMODULE_TAG, "onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);
    }

    ////////////////////////////////////////////////////////
    // JNI
    ////////////////////////////////////////////////////////
    public native void initEASPJNI();
    public native void shutdownEASPJNI();
}
