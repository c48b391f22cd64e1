package com.ea.blast;

import android.content.res.Configuration;
import android.view.KeyEvent;

/**
 * Passes physical key events and changes in keyboard and navigation visibility to native code.
 */
class PhysicalKeyboardAndroid extends KeyboardAndroid
{
	private final static boolean	DEBUG_LOG_ENABLED = false;
	private final static String		DEBUG_LOG_TAG = "PhysicalKeyboardAndroid";

    /**
     * Starts as UNDEFINED, so the first configuration with a defined value triggers a
     * notification.
     */
    private int mPhysicalKeyboardVisibility = Configuration.HARDKEYBOARDHIDDEN_UNDEFINED;
    private int mNavigationVisibility = Configuration.NAVIGATIONHIDDEN_UNDEFINED;
    
    private static void Log(String message)
    {
    }

	@Override
	int GetModuleId()
	{
		return ModuleCatalog.kModuleTypeIdPhysicalKeyboard;
	}

	/**
	 * OnKeyDown
	 * Returns true if the event is to be EXCLUSIVELY forwarded BLAST only.
	 * Returns false if the event may be ALSO be forwarded to the next stage, possibly by another module.
	 */
    protected boolean OnKeyDown(int keyCode, KeyEvent keyEvent) 
    {
    	Log("physical keyboard OnKeyDown: " + keyCode);
    	
        if (IsSystemKey(keyCode))
        {
        	// The key event is a native system key.  Forward only the first key down event to Blast without 
        	// repeat info.
        	// Always forward the key event to the next stage.
        	if(keyEvent.getRepeatCount() == 0)
        	{
        		NativeOnKeyDown(keyCode, keyEvent.isAltPressed());
        	}
        	
        	return false;
        }
        else
        {
        	// Repeats are dropped, so native code sees exactly one key down per press, for system
        	// and non-system keys alike.
        	if (keyEvent.getRepeatCount() == 0)
        	{	        
            	NativeOnKeyDown(keyCode, keyEvent.isAltPressed());
        	}
        	return true;
        }
    }

    /**
     * OnKeyUp
     * Returns true if the event is to be EXCLUSIVELY forwarded BLAST only.
     * Returns false if the event may be ALSO be forwarded to the next stage, possibly by another module.
     */
    protected boolean OnKeyUp(int keyCode, KeyEvent keyEvent)
    {
    	Log("physical keyboard OnKeyUp: " + keyCode);
    	
        // There is one key up per press, so no repeat filtering is needed here.
        if (IsSystemKey(keyCode))
        {
        	// If the key event is a system key, forward the key event to Blast and 
        	// forward the key event to the next stage.
        	NativeOnKeyUp(keyCode, keyEvent.isAltPressed());
        	return false;
        }
        else
        {
	        // Default case: BLAST exclusively receives the key up event.
	        NativeOnKeyUp(keyCode, keyEvent.isAltPressed());
	
	        // Generate a key character event.  Is zero if not a printable character.
	        int character = keyEvent.getUnicodeChar();
	        if (character != 0)
	        {
	        	NativeOnCharacter(character);
			}

	        // Do not forward the key event to the next stage.
	        return true;
        }
    }
    
    protected void onConfigurationChanged(Configuration newConfig)
    {
	    // Notify BLAST if hard keyboard visibility has changed.
    	if (mPhysicalKeyboardVisibility != newConfig.hardKeyboardHidden)
    	{
	        // Other values such as UNDEFINED send no notification but are still recorded as the
	        // tracked state.
	        switch(newConfig.hardKeyboardHidden)
	        {    
	        case Configuration.HARDKEYBOARDHIDDEN_NO:    
	        	NativeOnKeyboardVisibilityChanged(true);  
	        	break;
	        	
	        case Configuration.HARDKEYBOARDHIDDEN_YES:      
	        	NativeOnKeyboardVisibilityChanged(false); 
	        	break;
	        }
	        
	        // Update app visibility tracking. 
	        mPhysicalKeyboardVisibility = newConfig.hardKeyboardHidden;
    	}
    	
    	// Notify BLAST if navigation visibility has changed.
    	if (mNavigationVisibility != newConfig.navigationHidden)
    	{
	        // As above, only NO and YES notify native code, but every value is recorded.
	        switch(newConfig.navigationHidden)
	        {    
	        case Configuration.NAVIGATIONHIDDEN_NO:    
	            NativeOnNavigationVisibilityChanged(true);  
	        	break;
	        	
	        case Configuration.NAVIGATIONHIDDEN_YES:      
	            NativeOnNavigationVisibilityChanged(false); 
	        	break;
	        }
	        
	        // Update button bar visibility tracking. 
	        mNavigationVisibility = newConfig.navigationHidden;
		}
    }
}
