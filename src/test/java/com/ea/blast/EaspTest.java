/*
 * Robolectric tests for the app's support layer: handler lifecycle calls reaching the native
 * layer, device-info and activity-result logging, FontExtractor merging split font assets, and
 * TaskLauncher's two threads. Log checks go through logged, which scans ShadowLog for a tag and a
 * message prefix; engine calls come from AppTestBase's printed record. Font tests control free
 * space with ShadowStatFs.registerStats, and they expect no font file where no space is
 * registered.
 */
package com.ea.blast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ea.easp.FontExtractor;
import com.ea.easp.TaskLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

public class EaspTest extends AppTestBase
{
	/**
	 * Matches only the start of each message, so a test need not know the rest of the log line.
	 */
	private boolean logged(String tag, String start)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			if (item.msg.startsWith(start))
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void handlerLifecycleReachesNativeLayerAndDeviceInfo()
	{
		// The record still holds the calls made during setup in startApp.
		assertTrue(engine().contains("engine: initEASPJNI()"));
		assertTrue(logged("DeviceInfoUtil", "init: " + android.os.Build.MANUFACTURER));

		mController.get().startActivityForResult(new android.content.Intent("pick"), 7);
		// The started intent is answered with result code 3, which the handler must log together
		// with request code 7.
		shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivity(), 3, null);
		assertTrue(logged("EASPHandler", "onActivityResult requestCode=7, resultCode=3"));

		// Destroy ends the process, so it runs inside exitStatusOf; the status itself is not
		// checked here.
		exitStatusOf(() -> mController.pause().stop().destroy());
		assertTrue(engine().contains("engine: shutdownEASPJNI()"));
		assertTrue(logged("DeviceInfoUtil", "shutdown"));
	}

	private byte[] assetParts() throws Exception
	{
		ByteArrayOutputStream parts = new ByteArrayOutputStream();
		// The font ships as two numbered asset parts; the expected file is the two parts
		// concatenated in this order.
		for (String part : new String[] { "Font/DroidSansFallback.001", "Font/DroidSansFallback.002" })
		{
			try (InputStream in = mActivity.getAssets().open(part))
			{
				parts.write(in.readAllBytes());
			}
		}
		return parts.toByteArray();
	}

	@Test
	public void fontPartsAreMergedOnInternalStorage() throws Exception
	{
		File font = new File(mActivity.getFilesDir(), "DroidSansFallback.ttf");
		assertFalse(font.exists());
		// 10000 total, free and available blocks for the files directory, so the space check there
		// passes.
		ShadowStatFs.registerStats(mActivity.getFilesDir(), 10000, 10000, 10000);
		new FontExtractor(mActivity);
		assertArrayEquals(assetParts(), Files.readAllBytes(font.toPath()));
	}

	@Test
	public void aFailedMergeLeavesNoFontSoTheNextStartMergesAgain() throws Exception
	{
		ShadowStatFs.registerStats(mActivity.getFilesDir(), 10000, 10000, 10000);
		try
		{
			// With getAssets returning null, the merge throws partway through; the next extractor,
			// built on the real context, must still write the full file, so no partial file may
			// count as finished.
			new FontExtractor(new ContextWrapper(mActivity)
			{
				@Override
				public AssetManager getAssets()
				{
					return null;
				}
			});
			fail("the merge did not fail");
		}
		catch (RuntimeException expected)
		{
		}
		new FontExtractor(mActivity);
		assertArrayEquals(assetParts(), Files.readAllBytes(new File(mActivity.getFilesDir(), "DroidSansFallback.ttf").toPath()));
	}

	@Test
	public void fontIsSkippedWhenACopyExistsOrSpaceLacks() throws Exception
	{
		File internal = new File(mActivity.getFilesDir(), "DroidSansFallback.ttf");
		// No space is registered anywhere yet, so nothing is written internally.
		new FontExtractor(mActivity);
		assertFalse(internal.exists());

		File external = new File(Environment.getExternalStorageDirectory(), "Android/data/com.ea.game.easpexample/files/DroidSansFallback.ttf");
		// Room only in the external app-files directory, so the merged font lands there.
		ShadowStatFs.registerStats(external.getParentFile(), 10000, 10000, 10000);
		new FontExtractor(mActivity);
		assertArrayEquals(assetParts(), Files.readAllBytes(external.toPath()));

		// Internal storage now has room too, but the external copy already exists, so extraction
		// is skipped and the internal file stays absent.
		ShadowStatFs.registerStats(mActivity.getFilesDir(), 10000, 10000, 10000);
		new FontExtractor(mActivity);
		assertFalse(internal.exists());
	}

	@Test
	public void tasksRunOnTheGlThreadAndTheUiThread() throws Exception
	{
		TaskLauncher launcher = new TaskLauncher(new Handler(Looper.getMainLooper()), mActivity.mGLView);
		final String[] threads = new String[2];
		final CountDownLatch glDone = new CountDownLatch(1);
		// The GL thread runs the task asynchronously, so the latch waits up to five seconds for
		// it.
		launcher.runInGLThread(() -> {
			threads[0] = Thread.currentThread().getName();
			glDone.countDown();
		});
		assertTrue(glDone.await(5, TimeUnit.SECONDS));
		assertTrue(threads[0], threads[0].startsWith("GLThread"));

		launcher.runInUIThread(() -> threads[1] = Thread.currentThread().getName());
		// The UI task is posted to the main looper and runs only when that looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Looper.getMainLooper().getThread().getName(), threads[1]);
	}
}
