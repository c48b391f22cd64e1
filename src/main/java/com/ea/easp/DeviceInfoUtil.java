/*
 * Builds one summary line of maker, model, Android release, screen size in pixels and default
 * locale, and logs it at init; shutdown logs it again and clears it. init reads resources through
 * EASPHandler.mActivity, so that field must be set first.
 */
package com.ea.easp;

import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

/**
 * Device facts for the EASP layer, read from the activity that EASPHandler holds when the handler
 * starts, and dropped when it stops.
 */
public class DeviceInfoUtil {

	private static String sDeviceInfo = null;

	public static void init() {
		DisplayMetrics metrics = EASPHandler.mActivity.getResources().getDisplayMetrics();
		sDeviceInfo = Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
				+ ", " + metrics.widthPixels + "x" + metrics.heightPixels + ", " + Locale.getDefault();
		Log.i("DeviceInfoUtil", "init: " + sDeviceInfo);
	}

	public static void shutdown() {
		Log.i("DeviceInfoUtil", "shutdown: " + sDeviceInfo);
		sDeviceInfo = null;
	}
}
