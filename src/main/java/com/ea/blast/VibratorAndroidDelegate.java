/*
 * Gives callers vibrate and cancel on the system vibrator taken from MainActivity.instance; a
 * missing VIBRATE permission is logged as a warning instead of thrown.
 */
package com.ea.blast;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

public class VibratorAndroidDelegate 
{
	private Vibrator mVibrator;

    VibratorAndroidDelegate()
	{
    	this.mVibrator = (Vibrator) MainActivity.instance.getSystemService(Context.VIBRATOR_SERVICE);
	}

    void Cancel()
	{
    	try
		{
    		mVibrator.cancel();
		}
		catch (SecurityException exception)
		{
			Log.w("EAMCore", "Missing permission: android.permission.VIBRATE");
		}
	}

    void Vibrate(int duration)
	{
    	try
		{
    		// Duration is in milliseconds, e.g. 200 vibrates for a fifth of a second.
    		mVibrator.vibrate(duration);
		}
		catch (SecurityException exception)
		{
			Log.w("EAMCore", "Missing permission: android.permission.VIBRATE");
		}
	}
}
