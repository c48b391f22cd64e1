/*
 * Answers device and platform queries with strings and counts: build fields, locale, package
 * version, telephony values, hardware features and input devices, plus opening a URI in another
 * app. The fields read MainActivity.instance and its services at construction, so the activity
 * must exist first. Feature counts come from PackageManager flags, with fixed answers on older API
 * levels. Input-device counts scan InputDevice only when that class could be loaded.
 */
package com.ea.blast;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.InputDevice;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Locale;

public class SystemAndroidDelegate 
{
	private static final String kInputDeviceStr = "android.view.InputDevice";

	/**
	 * True once Class.forName finds InputDevice; the touch pad, touch screen and trackball counts
	 * test it before touching InputDevice.
	 */
	private boolean kClass_InputDevice = false;
	private final MainActivity mMainActivity = MainActivity.instance;
	private final PackageManager mPackageManager = mMainActivity.getPackageManager();
	private final TelephonyManager mTelephonyManager = (TelephonyManager) mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
	private PackageInfo mPackageInfo;

    SystemAndroidDelegate()
	{
    	try
		{
        	// If this lookup throws, mPackageInfo stays null.
        	mPackageInfo = mPackageManager.getPackageInfo(mMainActivity.getPackageName(), 0);
		}
		catch (Exception exception)
		{
		}

		try
		{
			Class.forName(kInputDeviceStr);
			kClass_InputDevice = true;
		}
		catch (Exception exception)
		{
		}
	}
    
    public int GetAccelerometerCount() 
    {
		// From Froyo on, the accelerometer feature flag alone decides; on earlier levels the
		// answer is 1 even without the flag.
		return mPackageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER) ? 1 : Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ? 1 : 0;
	}
    
    public String GetApiLevel()
    {
        // Build.VERSION.SDK is the API level as text, e.g. "8".
        return Build.VERSION.SDK;
	}
    
    
    public String GetApplicationVersion()
    {
        return mPackageInfo.versionName;
	}
    
    public int GetCameraCount() 
    {
		// Counts at most two cameras: one for the camera feature flag and one for the front camera
		// flag.
		int cameras = 0;
		if (mPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))
		{
			++cameras;
		}
		if (mPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
		{
			++cameras;
		}
		return cameras;
	}
    
    public String GetChipset()
	{
		return "";
	}
    
    public int GetCompassCount()
    {
		return mPackageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS) ? 1 : 0;
	}
    
    public String GetDeviceModel()
	{
		return android.os.Build.MODEL;
	}

    public String GetDeviceName()
	{
		return android.os.Build.DEVICE;
	}

    public String GetDeviceUniqueId()
    {  
		// "-1" is returned only when reading the id throws SecurityException; otherwise the
		// telephony value is passed through as is.
		String deviceId = "-1";
		try
		{
			deviceId = mTelephonyManager.getDeviceId();
		}
        catch (SecurityException exception)
        {
        	/* ignore */
        }
        
        return deviceId;
	}

    public String GetFirmware()
    {
        return Build.ID;
	}
    
    public int GetGyroscopeCount() 
    {
		return mPackageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE) ? 1 : 0;
	}

    /**
     * GetHardwareFloatingPointSupport()
     * 
     * Reports hardware floating point support by looking for 'vfp' in the
     * 'Features' line of /proc/cpuinfo.
     */
	public String GetHardwareFloatingPointSupport()
	{ 
	    // The result is the text "true" or "false"; any read or match failure leaves "false".
	    String hardwareFloatingPoint = "false";
	    try
	    {
		    InputStream inputStream = new BufferedInputStream(new FileInputStream("/proc/cpuinfo"));
		    final int bufferSize = 512;
	    	byte[] bytes = new byte[bufferSize];
		    ByteArrayOutputStream cpuinfo = new ByteArrayOutputStream();
		    int count;
		    // Reads the whole file into memory in 512-byte chunks before matching.
		    while ((count = inputStream.read(bytes)) != -1)
		    {
		        cpuinfo.write(bytes, 0, count);
		    }
		    // matches needs the whole string to fit the pattern, so [\s\S]* spans every line
		    // before and after. Since .* cannot cross a newline, vfp must sit on the same line as
		    // Features. For example, "Features : swp half thumb vfp edsp" gives true.
		    String string = cpuinfo.toString();
		    /**
		     * Accept both "vfp" and "vfpv3".
		     */
		    if (string.matches("[\\s\\S]*Features.*vfp(v3)?[\\s\\S]*"))
		    {
		        hardwareFloatingPoint = "true";
		    }
		    inputStream.close();
	    }
	    catch(Exception exception)
	    {
	    }
	    return hardwareFloatingPoint;
	}
	
	public String GetLanguage()
	{
		// Language code only, e.g. "en", while GetLocale also appends the country, e.g. "en_US".
		return java.util.Locale.getDefault().getLanguage();
	}
	
	public String GetLocale()
	{
		return java.util.Locale.getDefault().toString();
	}
	
    public String GetManufacturer()
	{
		return android.os.Build.MANUFACTURER;
	}
    
    public int GetMicrophoneCount() 
    {
		return mPackageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE) ? 1 : 0;
	}
    
    public String GetPhoneNumber()
    { 
        // The empty string is returned only when reading the number throws SecurityException.
        String phoneNumber = "";
        try
        {
        	phoneNumber = mTelephonyManager.getLine1Number();
        }
        catch (SecurityException exception)
        {
        	/* ignore */
        }

        return phoneNumber;
	}
    
    public String GetPlatformVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}
    
    public String GetProcessorArchitecture()
	{
    	// Froyo and later return both ABIs separated by a space, Donut and Eclair only the primary
    	// ABI, and older levels an empty string.
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? Build.CPU_ABI + " " +  Build.CPU_ABI2 : Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT ? Build.CPU_ABI : "";
	}
    
    public int GetTouchPadCount() 
    {
    	if (kClass_InputDevice)
    	{
	        int pads = 0;
			// Counts devices whose source mask contains every SOURCE_TOUCHPAD bit; without
			// InputDevice the answer is 0.
			int[] deviceIds = InputDevice.getDeviceIds();
			for (int deviceId : deviceIds)
			{
				if ((InputDevice.getDevice(deviceId).getSources() & InputDevice.SOURCE_TOUCHPAD) == InputDevice.SOURCE_TOUCHPAD)
				{
					++pads;
				}
			}
			return pads;
    	}
    	else
    	{
    		return 0;
    	}
	}

    public int GetTouchScreenCount() 
    {
    	if (kClass_InputDevice)
    	{
	        int screens = 0;
			// Same scan for touch screens. Without InputDevice the feature flag decides, with 1
			// assumed before Froyo as for accelerometers.
			int[] deviceIds = InputDevice.getDeviceIds();
			for (int deviceId : deviceIds)
			{
				if ((InputDevice.getDevice(deviceId).getSources() & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN)
				{
					++screens;
				}
			}
			return screens;
    	}
    	else
    	{
    		return mPackageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN) ? 1 : Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ? 1 : 0;
    	}
	}
    
    public int GetTrackBallCount() 
    {
    	if (kClass_InputDevice)
    	{
	        int trackballs = 0;
			// Same scan for trackballs; the answer is 0 when InputDevice is unavailable.
			int[] deviceIds = InputDevice.getDeviceIds();
			for (int deviceId : deviceIds)
			{
				if ((InputDevice.getDevice(deviceId).getSources() & InputDevice.SOURCE_TRACKBALL) == InputDevice.SOURCE_TRACKBALL)
				{
					++trackballs;
				}
			}
			return trackballs;
    	}
    	else
    	{
    		return 0;
    	}
	}

 	public int GetVibratorCount()
	{
		Vibrator vibrator = (Vibrator)mMainActivity.getSystemService(Context.VIBRATOR_SERVICE);

		// hasVibrator() introduced in API level 11. 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// hasVibrator is reached through reflection on Honeycomb and later; on older levels,
			// or if the call fails, one vibrator is assumed.
			try
			{
				Method method = vibrator.getClass().getMethod("hasVibrator");
				return ((Boolean) method.invoke(vibrator)) ? 1 : 0;
			}
			catch (Exception e)
			{
			}
		}

		return 1;
	}
 	
 	public boolean IntentView(String source)
	{
		try 
		{
			// Returns false only when no activity can handle the view intent; other errors from
			// parsing or starting propagate.
			final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(source));
			mMainActivity.startActivity(intent);
			return true;
		}
		catch (ActivityNotFoundException exception)
		{
			return false;
		}
	}
}
