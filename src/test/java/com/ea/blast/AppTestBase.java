/*
 * Base class for the app tests. Before each test it redirects System.out into a buffer, clears
 * MainActivity.activityExists, and builds GameActivity through Robolectric's setup (create, start,
 * resume). After each test it puts the old stream back. Tests read the printed engine calls with
 * engine(), and use exitStatusOf to catch a System.exit call as an exception carrying its status
 * instead of ending the JVM.
 */
package com.ea.blast;

import static org.junit.Assert.fail;

import com.ea.game.easpexample.GameActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the launcher activity as a new process would, and records what the engine stand-in
 * prints of each call it gets.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	private final ByteArrayOutputStream mEngine = new ByteArrayOutputStream();
	private PrintStream mOut;
	protected ActivityController<GameActivity> mController;
	protected GameActivity mActivity;

	@Before
	public void startApp()
	{
		mOut = System.out;
		// Autoflush, so each printed line reaches the buffer at once.
		System.setOut(new PrintStream(mEngine, true));
		// Cleared before each build, so the flag left by an earlier test in the same JVM does not
		// carry over.
		MainActivity.activityExists = false;
		mController = Robolectric.buildActivity(GameActivity.class).setup();
		mActivity = mController.get();
	}

	@After
	public void restoreOut()
	{
		System.setOut(mOut);
	}

	/** The engine calls printed since the last look, which starts a new record. */
	protected String engine()
	{
		String calls = mEngine.toString();
		mEngine.reset();
		return calls;
	}

	/** Runs the action, which is to end the process, and returns the exit status it asked for. */
	protected static int exitStatusOf(Runnable action)
	{
		SecurityManager previous = System.getSecurityManager();
		// checkPermission is emptied so everything else stays allowed; only checkExit turns into a
		// throw.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission permission) {}

			@Override
			public void checkExit(int status)
			{
				throw new ExitCalled(status);
			}
		});
		try
		{
			action.run();
		}
		catch (ExitCalled exit)
		{
			return exit.mStatus;
		}
		finally
		{
			// Restored in finally, whether the action exits, returns or throws something else.
			System.setSecurityManager(previous);
		}
		// Reached only when the action returned without asking to exit.
		fail("the process was not ended");
		return 0;
	}

	private static class ExitCalled extends SecurityException
	{
		final int mStatus;

		ExitCalled(int status)
		{
			mStatus = status;
		}
	}
}
