/*
 * Wraps one screen-bright wake lock taken from the activity's power service, so callers can keep
 * the screen on or let it sleep through ApplyKeepAwake. MainActivity.instance must be set before
 * construction.
 */
package com.ea.blast;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/**
 * PowerManagerAndroid
 * 
 * Dynamic control of Awake State.
 */
public class PowerManagerAndroid 
{
	private final static String kTag = "Diagnostic - ";
	private PowerManager.WakeLock mWakeLock = null;

    PowerManagerAndroid()
	{
    	PowerManager powerManager = (PowerManager)MainActivity.instance.getSystemService(Context.POWER_SERVICE);
    	// Not reference counted: however often keep-awake was asked for, one false call releases it.
    	mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Electronic Arts");
    	mWakeLock.setReferenceCounted(false);
	}
    
    void ApplyKeepAwake(boolean keepAwake)
    {
    	try
		{
	    	if (keepAwake)
	        {
	    		mWakeLock.acquire();
	        } 
	        else 
	        {
	            // Released only while held, so passing false when already released does nothing. A
	            // missing WAKE_LOCK permission is logged and other errors are ignored.
	            if ((mWakeLock != null) && (mWakeLock.isHeld())) 
	            {
	            	mWakeLock.release();
	            }
	        }
		}
		catch(SecurityException exception)
		{
			Log.w("Electronic Arts", "Missing WAKE_LOCK permission.");
		}
		catch(Exception exception)
		{
			// Ignore
		}
    }
}
