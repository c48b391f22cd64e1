/*
 * Turns Android motion events into native pointer events. onTouchEvent masks the action and maps
 * it to one of the raw event ids fetched from native code. It then picks a touch screen or touch
 * pad module id from the event source, sends each pointer's id and coordinates through
 * NativeOnPointerEvent, and sleeps briefly on the calling thread. The static ids are read from
 * native methods when the class is first loaded, so the native library must be loaded before that.
 */
package com.ea.blast;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;

class TouchSurfaceAndroid 
{
    static private final int UI_SLEEP_TIME = 12; // in milliseconds

    static private final int kIdUndefined = NativeGetIdUndefined();

    static private final int kIdRawPointerCancel = NativeGetIdRawPointerCancel();
    static private final int kIdRawPointerDown = NativeGetIdRawPointerDown();
    static private final int kIdRawPointerMove = NativeGetIdRawPointerMove();
    static private final int kIdRawPointerUp = NativeGetIdRawPointerUp();

	/**
	 * Set by the constructor when MotionEvent has getSource; without it every event is attributed
	 * to the touch screen.
	 */
	private boolean kMotionEvent_GetSource = false;
	protected native static int NativeGetIdRawPointerCancel();
    protected native static int NativeGetIdRawPointerDown();
    protected native static int NativeGetIdRawPointerMove();
    protected native static int NativeGetIdRawPointerUp();
    protected native static int NativeGetIdUndefined();
	protected native static void NativeOnPointerEvent(int event, int source, int id, float x, float y);

    TouchSurfaceAndroid()
	{
		try
		{
			MotionEvent.class.getMethod("getSource");
			kMotionEvent_GetSource = true;
		}
		catch (Exception exception)
		{
		}
	}
    
	public static boolean IsTouchScreenMultiTouch()
    {
        // True when the multitouch feature is declared; below Froyo it is assumed true.
        return MainActivity.instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH) ? true : Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
    }
	
    /**
     * Both a first and an additional pointer going down map to the down id, and both up actions
     * map to the up id. Any other action, such as ACTION_OUTSIDE, maps to the undefined id and is
     * still forwarded.
     */
    private static int ActionToRawEvent(int action)
    {
        int event;
        switch (action)
        {
            case MotionEvent.ACTION_CANCEL:
                event = kIdRawPointerCancel;
                break;
    
            case MotionEvent.ACTION_DOWN:
                event = kIdRawPointerDown;
                break;
    
            case MotionEvent.ACTION_MOVE:
                event = kIdRawPointerMove;
                break;
    
            case MotionEvent.ACTION_POINTER_DOWN:
                event = kIdRawPointerDown;
                break;
    
            case MotionEvent.ACTION_POINTER_UP:
                event = kIdRawPointerUp;
                break;
    
            case MotionEvent.ACTION_UP:
                event = kIdRawPointerUp;
                break;
    
            default:
                event = kIdUndefined;
                break;
        }
        return event;
    }

    private int GetActionIndex(MotionEvent motionEvent)
	{
        // For a second finger landing, the action is 0x0105. Masking with 0xff00 and shifting by 8
        // gives pointer index 1, while GetActionMasked gives 5, ACTION_POINTER_DOWN.
        return (motionEvent.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}

    private int GetActionMasked(MotionEvent motionEvent)
	{
        return motionEvent.getAction() & MotionEvent.ACTION_MASK;
	}

    private int GetBlastModuleId(MotionEvent motionEvent)
    {
    	// Touchscreen vs TouchPad vs Invalid
    	int blastModuleId;
		if (kMotionEvent_GetSource)
		{
    		// Extra source bits, such as a stylus on a touch screen, are masked off; a source that is
    		// neither maps to the invalid module id, and the event is still sent with that id.
    		switch (motionEvent.getSource() & (InputDevice.SOURCE_TOUCHSCREEN | InputDevice.SOURCE_TOUCHPAD))
    		{
    		case InputDevice.SOURCE_TOUCHSCREEN:
    			blastModuleId = ModuleCatalog.kModuleTypeIdTouchScreen;
    			break;
    		case InputDevice.SOURCE_TOUCHPAD:
    			blastModuleId = ModuleCatalog.kModuleTypeIdTouchPad;
    			break;
    		default:
    			blastModuleId = ModuleCatalog.kModuleTypeIdInvalid;
    			break;
    		}
    	}
    	else
    	{
    		// If MotionEvent.getSource() is not available, assume Touchscreen
    		blastModuleId = ModuleCatalog.kModuleTypeIdTouchScreen;
    	}

		return blastModuleId;
    }

	private void SendRawPointerEvent(MotionEvent motionEvent, int index, int event, int blastModuleId) 
	{
        // Passes the stable pointer id rather than the index, so native code can follow one finger
        // across events whose pointer order changes.
        NativeOnPointerEvent(event, blastModuleId, motionEvent.getPointerId(index), motionEvent.getX(index), motionEvent.getY(index));
	}

	public boolean onTouchEvent(MotionEvent motionEvent) 
	{
        int eventAction = GetActionMasked(motionEvent);
        int event = ActionToRawEvent(eventAction);
        int blastModuleId = GetBlastModuleId(motionEvent);

        // A move event carries current positions for every pointer, so each is sent. Other actions
        // concern only the pointer at the action index, which is 0 for ACTION_DOWN and ACTION_UP.
        if (eventAction == MotionEvent.ACTION_MOVE)
		{
            final int pointerCount = motionEvent.getPointerCount();
            for (int index = 0; index < pointerCount; ++index)
			{
                SendRawPointerEvent(motionEvent, index, event, blastModuleId);
			}
		}
		else
		{
            SendRawPointerEvent(motionEvent, GetActionIndex(motionEvent), event, blastModuleId);
		}

		// Throttle the rate of touch events handed to native code
		try { Thread.sleep(UI_SLEEP_TIME); } catch(Exception e){}

		// Always reports the event as consumed, after the 12 ms sleep on the UI thread has passed.
		return true;    
	}
}
