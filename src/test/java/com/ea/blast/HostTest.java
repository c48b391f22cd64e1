/*
 * Robolectric tests of the host activity's contract with the engine. Each lifecycle and input
 * callback must print the expected engine call. Destroy and storage loss must end the process with
 * a given status. The helper delegates for message boxes, system info, vibration and wake locks
 * must reach the platform services. Expected strings come from AppTestBase's printed record, which
 * engine() clears on each read, so many tests call engine() first to drop the calls made during
 * setup.
 */
package com.ea.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ea.game.easpexample.GameActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVibrator;

public class HostTest extends AppTestBase
{
	@Test
	public void lifecycleReachesTheEngineAndDestroyEndsTheProcess()
	{
		assertTrue(engine().contains("NativeOnCreate()"));
		// Create must have set the full-screen window flag.
		assertTrue((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		FrameLayout content = mActivity.mFrameLayout;
		// The GL view is the first child of the frame layout, and the frame layout is the first
		// child of the window content.
		assertEquals(mActivity.mGLView, content.getChildAt(0));
		assertEquals(content, ((FrameLayout) mActivity.findViewById(android.R.id.content)).getChildAt(0));

		mActivity.onWindowFocusChanged(true);
		mActivity.onLowMemory();
		mController.pause().stop();
		// Exact order and content: focus, low memory, then pause and stop as the controller drives
		// them.
		assertEquals("engine: NativeOnWindowFocusChanged(true)\nengine: NativeOnLowMemory()\n"
				+ "engine: NativeOnPause()\nengine: NativeOnStop()\n", engine());

		mController.restart().resume();
		assertTrue(engine().contains("NativeOnResume()"));
		// The status matches what NativeGetExitCode returned, which the last printed line shows as
		// 0.
		assertEquals(0, exitStatusOf(() -> mController.pause().stop().destroy()));
		assertTrue(engine().endsWith("engine: shutdownEASPJNI()\nengine: NativeGetExitCode() = 0\n"));
	}

	@Test
	public void secondCreateInTheProcessTellsTheEngineToExit()
	{
		// Drops the first activity's calls, so only the second create's calls are checked.
		engine();
		// A second GameActivity in the same process: the engine is told to exit, and the normal
		// create call is skipped.
		Robolectric.buildActivity(GameActivity.class).create();
		String calls = engine();
		assertTrue(calls.startsWith("engine: NativeOsExit()"));
		assertFalse(calls.contains("NativeOnCreate"));
	}

	@Test
	public void orientationIsToldOncePerChange()
	{
		engine();
		Configuration configuration = new Configuration(mActivity.getResources().getConfiguration());
		configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
		mActivity.onConfigurationChanged(configuration);
		// The same orientation twice is passed on once, so landscape, landscape, portrait yields
		// two calls.
		mActivity.onConfigurationChanged(configuration);
		configuration.orientation = Configuration.ORIENTATION_PORTRAIT;
		mActivity.onConfigurationChanged(configuration);
		String calls = engine();
		// split gives one more piece than there are matches, hence the minus one: three pieces
		// mean two calls.
		assertEquals(2, calls.split("NativeOnOrientationChanged").length - 1);
	}

	@Test
	public void mediaUnmountedEndsTheProcessOnlyWhenInstalledOnExternalStorage()
	{
		Intent unmounted = new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard"));
		// The package is not yet flagged as installed on external storage, so this unmount must be
		// ignored; an unguarded exit here would end the test run.
		mActivity.sendBroadcast(unmounted);
		shadowOf(Looper.getMainLooper()).idle();

		ApplicationInfo info = shadowOf(mActivity.getPackageManager()).getInternalMutablePackageInfo(mActivity.getPackageName()).applicationInfo;
		// Flagging the package as installed on external storage makes a later unmount fatal; the
		// mount broadcast in between must not end the process.
		info.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
		mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		shadowOf(Looper.getMainLooper()).idle();

		// With the flag set, the same unmount broadcast ends the process with status 1.
		assertEquals(1, exitStatusOf(() -> {
			mActivity.sendBroadcast(unmounted);
			shadowOf(Looper.getMainLooper()).idle();
		}));
	}

	@Test
	public void keysAndCharactersReachTheEngine()
	{
		engine();
		// KEYCODE_A is 29; after its key up, the engine also gets character 97, 'a', all with
		// module 1 for the keyboard.
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		assertTrue(mActivity.onKeyDown(KeyEvent.KEYCODE_A, down));
		assertTrue(mActivity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		assertEquals("engine: NativeOnKeyDown(module=1, key=29, alt=false)\n"
				+ "engine: NativeOnKeyUp(module=1, key=29, alt=false)\n"
				+ "engine: NativeOnCharacter(module=1, char=97)\n", engine());

		Configuration configuration = new Configuration(mActivity.getResources().getConfiguration());
		// Keyboard shown and navigation hidden are each reported as a visibility change with
		// module 1.
		configuration.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
		configuration.navigationHidden = Configuration.NAVIGATIONHIDDEN_YES;
		mActivity.onConfigurationChanged(configuration);
		String calls = engine();
		assertTrue(calls.contains("NativeOnKeyboardVisibilityChanged(module=1, visible=true)"));
		assertTrue(calls.contains("NativeOnNavigationVisibilityChanged(module=1, visible=false)"));
	}

	@Test
	public void systemKeysPassOnAndRepeatsAreDropped()
	{
		engine();
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		// Volume up returns false so the system still handles the volume, yet the first press
		// still reaches the engine; its repeat, with count 1, is neither handled nor forwarded.
		assertFalse(mActivity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
		assertFalse(mActivity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.changeTimeRepeat(volume, 1, 1)));
		KeyEvent a = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		// A repeat of a game key is consumed, returning true, but it is not forwarded either.
		assertTrue(mActivity.onKeyDown(KeyEvent.KEYCODE_A, KeyEvent.changeTimeRepeat(a, 1, 1)));
		assertFalse(mActivity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals("engine: NativeOnKeyDown(module=1, key=24, alt=false)\n"
				+ "engine: NativeOnKeyUp(module=1, key=24, alt=false)\n", engine());
	}

	/**
	 * Pointer i gets id 5 + i at (10(i+1), 20(i+1)), so two pointers are id 5 at (10,20) and id 6
	 * at (20,40); the source decides the module id in the output.
	 */
	private MotionEvent touch(int action, int source, int pointers)
	{
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; ++i)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = 5 + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 10 * (i + 1);
			coords[i].y = 20 * (i + 1);
		}
		long now = SystemClock.uptimeMillis();
		// Meta state, buttons, device, edge flags and flags are all zero; precision 1 leaves the
		// coordinates as given.
		return MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, source, 0);
	}

	@Test
	public void touchBecomesRawPointerEventsWithTheModuleId()
	{
		engine();
		assertTrue(mActivity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, InputDevice.SOURCE_TOUCHSCREEN, 1)));
		// Down maps to event 2, and the touchscreen source maps to module 2.
		assertEquals("engine: NativeOnPointerEvent(event=2, module=2, pointer=5, x=10.0, y=20.0)\n", engine());
	}

	@Test
	public void actionsMapToEventsForThePointerAtTheActionIndex()
	{
		engine();
		// A move reports every pointer: event 3, with the touchpad as module 3.
		mActivity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_TOUCHPAD, 2));
		// Pointer-up with action index 1 reports only the second pointer, id 6, as event 4.
		mActivity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), InputDevice.SOURCE_TOUCHSCREEN, 2));
		// Cancel is event 1, and a mouse source is module 0.
		mActivity.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, InputDevice.SOURCE_MOUSE, 1));
		// Outside is event 0; touchscreen combined with stylus still counts as module 2.
		mActivity.onTouchEvent(touch(MotionEvent.ACTION_OUTSIDE, InputDevice.SOURCE_TOUCHSCREEN | InputDevice.SOURCE_STYLUS, 1));
		assertEquals("engine: NativeOnPointerEvent(event=3, module=3, pointer=5, x=10.0, y=20.0)\n"
				+ "engine: NativeOnPointerEvent(event=3, module=3, pointer=6, x=20.0, y=40.0)\n"
				+ "engine: NativeOnPointerEvent(event=4, module=2, pointer=6, x=20.0, y=40.0)\n"
				+ "engine: NativeOnPointerEvent(event=1, module=0, pointer=5, x=10.0, y=20.0)\n"
				+ "engine: NativeOnPointerEvent(event=0, module=2, pointer=5, x=10.0, y=20.0)\n", engine());
	}

	/** Calls JavaMessageBox from an engine thread and waits, on the UI thread, for its dialog. */
	private Future<Integer> messageBox(ExecutorService engineThread)
	{
		// JavaMessageBox blocks until the dialog is answered, so it runs on the executor while
		// this thread drives the main looper.
		Future<Integer> result = engineThread.submit(new Callable<Integer>()
		{
			@Override
			public Integer call()
			{
				return new MessageBoxDelegate().JavaMessageBox("text", "title", 0, 3, "yes", "maybe", "no");
			}
		});
		// Idles the main looper until the dialog shows, because the box is built on the UI thread
		// at the engine thread's request.
		while (ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing())
		{
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result;
	}

	@Test
	public void messageBoxReturnsTheClickedButtonsIndex() throws Exception
	{
		ExecutorService engineThread = Executors.newSingleThreadExecutor();
		// The result must be the clicked button's index in this order: positive 0, neutral 1,
		// negative 2.
		int[] buttons = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE };
		for (int index = 0; index < buttons.length; ++index)
		{
			// Reset so the loop waits for this round's dialog, not the one from the last round.
			ShadowAlertDialog.reset();
			Future<Integer> result = messageBox(engineThread);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("title", shadowOf(dialog).getTitle().toString());
			dialog.getButton(buttons[index]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(index, result.get().intValue());
			// Clicking also dismisses the dialog.
			assertFalse(dialog.isShowing());
		}
		engineThread.shutdown();
	}

	@Test
	public void messageBoxReturnsMinusOneWhenTheActivityPauses() throws Exception
	{
		ExecutorService engineThread = Executors.newSingleThreadExecutor();
		Future<Integer> result = messageBox(engineThread);
		// Pausing the activity releases the waiting call with -1, with no button clicked.
		mController.pause();
		assertEquals(-1, result.get().intValue());
		engineThread.shutdown();
	}

	@Test
	public void deviceInfoAndOpenUrl()
	{
		shadowOf(mActivity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		SystemAndroidDelegate system = new SystemAndroidDelegate();
		assertEquals("35", system.GetApiLevel());
		assertEquals("1.0", system.GetApplicationVersion());
		assertEquals(android.os.Build.MODEL, system.GetDeviceModel());
		assertEquals(java.util.Locale.getDefault().toString(), system.GetLocale());
		// One camera once the camera feature is declared on the package manager.
		assertEquals(1, system.GetCameraCount());

		assertTrue(system.IntentView("http://localhost/offer"));
		Intent opened = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://localhost/offer", opened.getDataString());
		// checkActivities makes a start fail when no activity resolves the intent, so the unknown
		// scheme returns false.
		shadowOf(mActivity.getApplication()).checkActivities(true);
		assertFalse(system.IntentView("nohandler:x"));
	}

	@Test
	public void vibrateAndCancel()
	{
		VibratorAndroidDelegate vibrator = new VibratorAndroidDelegate();
		vibrator.Vibrate(250);
		ShadowVibrator shadow = shadowOf((android.os.Vibrator) mActivity.getSystemService(android.content.Context.VIBRATOR_SERVICE));
		assertTrue(shadow.isVibrating());
		// The requested 250 ms reaches the vibrator service unchanged, and Cancel stops the
		// vibration.
		assertEquals(250, shadow.getMilliseconds());
		vibrator.Cancel();
		assertFalse(shadow.isVibrating());
	}

	@Test
	public void keepAwakeHoldsAndReleasesTheWakeLock()
	{
		PowerManagerAndroid power = new PowerManagerAndroid();
		power.ApplyKeepAwake(true);
		// A repeated true must not stop a single false from releasing the latest wake lock.
		power.ApplyKeepAwake(true);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		power.ApplyKeepAwake(false);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
