/*
 * Extends the engine host activity with an EASPHandler that is built after the host's own onCreate
 * and receives every lifecycle, key, configuration and activity-result event this class overrides.
 * Key events go to the handler first; the other events reach the host first, except onDestroy,
 * where the handler stops before the host does.
 */
package com.ea.game.easpexample;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ea.blast.MainActivity;
import com.ea.easp.EASPHandler;
import com.ea.easp.FontExtractor;

/**
 * The app's start: the engine's host activity with the EASP layer and the extracted font.
 */
public class GameActivity extends MainActivity
{
	static
	{
		// The engine must be loaded before any native call, TouchSurfaceAndroid's class set-up too.
		System.loadLibrary("blast");
	}

	private EASPHandler mEASPHandler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new FontExtractor(this);
		// Runs after super.onCreate, since it takes the host's mFrameLayout and mGLView.
		mEASPHandler = new EASPHandler(this, mFrameLayout, mGLView);
		mEASPHandler.onCreate();
	}

	@Override
	protected void onDestroy()
	{
		mEASPHandler.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A true from the handler short-circuits the ||, so the host never sees that key.
		return mEASPHandler.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mEASPHandler.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration)
	{
		super.onConfigurationChanged(newConfiguration);
		mEASPHandler.onConfigurationChanged(newConfiguration);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		mEASPHandler.onActivityResult(requestCode, resultCode, data);
	}
}
