/*
 * Gives keyboard modules one way to report input: each protected wrapper asks the subclass for its
 * id through GetModuleId and passes that id first to the static native method of the same name.
 * Subclasses decide when to call the wrappers, and IsSystemKey lets them tell apart the keys
 * Android handles itself.
 */
package com.ea.blast;

import android.view.KeyEvent;

/**
 * Base of the keyboard modules: passes key, character and visibility events to native code, each
 * tagged with the id of the module that sends it.
 */
abstract class KeyboardAndroid
{
	/**
	 * Read again on every wrapper call, so the id is never cached here.
	 */
	abstract int GetModuleId();

	/**
	 * Android decides which keys are system keys (home, back, volume, menu and the like).
	 */
	protected boolean IsSystemKey(int keyCode)
	{
		// Builds a throwaway key-down event only so KeyEvent can classify the code.
		return new KeyEvent(KeyEvent.ACTION_DOWN, keyCode).isSystem();
	}

	protected void NativeOnKeyDown(int keyCode, boolean isAltPressed)
	{
		NativeOnKeyDown(GetModuleId(), keyCode, isAltPressed);
	}

	protected void NativeOnKeyUp(int keyCode, boolean isAltPressed)
	{
		NativeOnKeyUp(GetModuleId(), keyCode, isAltPressed);
	}

	protected void NativeOnCharacter(int character)
	{
		NativeOnCharacter(GetModuleId(), character);
	}

	protected void NativeOnKeyboardVisibilityChanged(boolean isVisible)
	{
		NativeOnKeyboardVisibilityChanged(GetModuleId(), isVisible);
	}

	protected void NativeOnNavigationVisibilityChanged(boolean isVisible)
	{
		NativeOnNavigationVisibilityChanged(GetModuleId(), isVisible);
	}

	private static native void NativeOnKeyDown(int moduleId, int keyCode, boolean isAltPressed);
	private static native void NativeOnKeyUp(int moduleId, int keyCode, boolean isAltPressed);
	private static native void NativeOnCharacter(int moduleId, int character);
	private static native void NativeOnKeyboardVisibilityChanged(int moduleId, boolean isVisible);
	private static native void NativeOnNavigationVisibilityChanged(int moduleId, boolean isVisible);
}
