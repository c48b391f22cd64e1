/*
 * Drives GameActivity through create, start, resume, pause, stop and destroy under Robolectric
 * with no exit guard, so the destroy step's process exit ends the run.
 */
package com.ea.game.easpexample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README), not a test: runs the launcher activity under Robolectric through its
 * whole lifecycle. onDestroy ends the process with the engine's exit code.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void run()
	{
		Robolectric.buildActivity(GameActivity.class).create().start().resume().pause().stop().destroy();
	}
}
