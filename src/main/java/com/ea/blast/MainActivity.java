/*
 * Runs the app as one full-screen activity. It builds an AndroidView inside a FrameLayout, passes
 * each lifecycle step, focus change and orientation change to native methods, and hands key and
 * touch input to PhysicalKeyboardAndroid and TouchSurfaceAndroid. The static instance and
 * activitySuspended fields are shared: other classes reach the activity through instance and poll
 * the suspended flag. onDestroy and the SD-card receiver end the whole process, not just the
 * activity.
 */
package com.ea.blast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public class MainActivity extends Activity
{
	private final static boolean	DEBUG_LOG_ENABLED = false;
	private final static String		DEBUG_LOG_TAG = "MainActivity";

	/**
	 * Static, so it outlives any single activity object in the process. It is set only after
	 * onCreate finishes its setup and is read by onCreate to detect a second creation.
	 */
	protected static boolean activityExists = false;
	/**
	 * Volatile because MessageBoxDelegate polls it from a non-UI thread; onPause sets it and
	 * onResume clears it.
	 */
	protected static volatile boolean activitySuspended = false;

    private PhysicalKeyboardAndroid	mPhysicalKeyboard;
    private TouchSurfaceAndroid		mTouchSurface;
    public AndroidView				mGLView;
    public FrameLayout				mFrameLayout;
	public static MainActivity		instance = null;

    /**
     * Starts at 0, which equals neither portrait (1) nor landscape (2), so the first configuration
     * change with a real orientation always notifies native code.
     */
    private int mConfigurationOrientation = 0;
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
            // The filter also admits ACTION_MEDIA_MOUNTED, which falls through here; an unmount
            // ends the process only when the package is installed on external storage.
            if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED) && IsAppInstalledOnSdCard())
            {
                System.exit(1);
            }
        }
    };
    
    public native void NativeOnCreate();
    public native void NativeOnPause();
    public native void NativeOnResume();
    public native void NativeOnStop();
    public native void NativeOnLowMemory();
    public native void NativeOsExit();
    public native void   NativeOnScreenOff();
    public native void NativeOnOrientationChanged();
    public native void NativeOnWindowFocusChanged(boolean hasFocus);
    public native int  NativeGetExitCode();

    public static MainActivity GetInstance()
    {
    	return instance;
    }
    
    private void Log(String message)
    {
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        Log("onCreate");
        
        // A second onCreate while the static flag is still set tells native code to exit and kills
        // the process instead of building a second view.
        if(activityExists)
        {
        	NativeOsExit();
        	android.os.Process.killProcess(android.os.Process.myPid());
        }
        else
        {
	        // Window features must be requested before setContentView, so the preferences come
	        // first. instance is assigned before NativeOnCreate so that anything reading
	        // MainActivity.instance during that call finds this activity.
	        SetCommonPreferences();
	        instance = this;

	        // Call native code
	        NativeOnCreate();
	
	        mGLView = new AndroidView(this);
	        mGLView.setFocusable(true);
	        mGLView.setFocusableInTouchMode(true);

	        mFrameLayout = new FrameLayout(this);
	        mFrameLayout.addView(mGLView);

	        setContentView(mFrameLayout);

	        // Listen for SD card mount / unmount; exit if the app lives on a removed SD card.
	        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
	        // Media broadcasts carry a file: data URI, and once a filter declares data it only
	        // matches intents whose data fits, so the scheme and a wildcard authority are added.
	        filter.addDataScheme("file");
	        filter.addDataAuthority("*", null);
	        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
	        this.registerReceiver(mBroadcastReceiver, filter);
	        
	        // Create physical keyboard abstraction
	        mPhysicalKeyboard = new PhysicalKeyboardAndroid();
	        
	        // Create Touch Screen abstraction
	        mTouchSurface = new TouchSurfaceAndroid();
	        
	        // Set last, so the guard above only trips after setup has fully run once.
	        activityExists = true;
        }
	}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
        // The superclass result is ignored; the keyboard object's answer alone tells Android
        // whether the key was consumed, and onKeyDown below follows the same rule.
        super.onKeyUp(keyCode, event);
        return mPhysicalKeyboard.OnKeyUp(keyCode, event);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        super.onKeyDown(keyCode, event);
        return mPhysicalKeyboard.OnKeyDown(keyCode, event);
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		mTouchSurface.onTouchEvent(event);

		// Always reports the touch as handled, whatever the touch surface did with it.
		return true;    
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) 
    {
        super.onConfigurationChanged(newConfiguration);
        Log("onConfigurationChanged");
        
        // Apply keyboard and navigation visibility changes before notifying the orientation change.
        mPhysicalKeyboard.onConfigurationChanged(newConfiguration);
        
        // Comparing with the last seen orientation means changes that leave it unchanged, such as
        // a keyboard slide, reach only the keyboard handler above.
        if (mConfigurationOrientation != newConfiguration.orientation) 
        {
            mConfigurationOrientation = newConfiguration.orientation;
            NativeOnOrientationChanged();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
    	super.onWindowFocusChanged(hasFocus);
    	Log("onWindowFocusChanged");
    	NativeOnWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        Log("onDestroy");
        // The receiver registered in onCreate is removed before the process ends with the exit
        // code chosen by native code.
        MainActivity.this.unregisterReceiver(mBroadcastReceiver);
        System.exit(NativeGetExitCode());
    }

    @Override
    public void onLowMemory() 
    {
        Log("onLowMemory");
        NativeOnLowMemory();
    }

    @Override
    protected void onPause() 
    {
    	// Set before anything else so a waiting MessageBoxDelegate loop stops as soon as the
    	// activity leaves the foreground.
    	activitySuspended = true;
        super.onPause();
        Log("onPause");
        ForceHideVirtualKeyboard();
        NativeOnPause();
        mGLView.onPause();
    }

    @Override
    protected void onResume() 
    {
    	activitySuspended = false;
        super.onResume();
        Log("onResume");
        NativeOnResume();
        mGLView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        // Nothing is written to outState and the superclass is not called, so no view state is
        // kept for recreation.
        Log("onSaveInstanceState");
    }

    @Override
    public void onStop() 
    {
        super.onStop();
        Log("onStop");
        NativeOnStop();
    }
    
    /**
     * The empty body stops the Back key from finishing the activity; the key still reaches native
     * code through onKeyDown and onKeyUp.
     */
    @Override
    public void onBackPressed() {}
    
    /**
     * Called from onCreate before setContentView. It removes the title bar, goes full screen,
     * routes the hardware volume keys to the music stream and starts with the soft keyboard
     * hidden.
     */
    private void SetCommonPreferences() 
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    private void ForceHideVirtualKeyboard()
    {
    	View focus = getCurrentFocus();
        if (focus != null)
        {
        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        // The always-hidden mode is reapplied even when nothing had focus, so the keyboard stays
        // hidden when the window comes back.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public boolean IsAppInstalledOnSdCard() 
    {
        boolean isAppInstalledOnSdCard = false;
        try 
        {
            PackageManager packageManager = getPackageManager();

            ApplicationInfo appInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            // Tests the external-storage bit of the application flags; if the package lookup
            // fails, the method returns false.
            isAppInstalledOnSdCard = ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE);
        }
        catch (PackageManager.NameNotFoundException e) 
        {
            e.printStackTrace();
        }
        
        return isAppInstalledOnSdCard;
    }
}
