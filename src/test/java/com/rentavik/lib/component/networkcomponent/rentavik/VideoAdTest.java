/*
 * Tests the video interstitial and its VideoCache against the base's local server. The JSON gives
 * the video URL, middle tracking URLs (cbm) and end tracking URLs (cbe); the cache downloads in
 * the background, and the adaptor supports precache only once the file is cached. A shown ad runs
 * in RentavikFullscreenActivity, where view 4 is the VideoView and views 2 and 3 are the controls
 * the tests click. Tests use main-looper idling for posted work and await for real download and
 * tracking threads.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import com.rentavik.lib.component.IRentavikAdaptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.Reference;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.util.ReflectionHelpers;

public class VideoAdTest extends AdTestBase {

    /**
     * The code for which supports() answers whether a precached interstitial can be shown.
     */
    private static final String PRECACHE = IRentavikAdaptor.AdTypeCode.PRECACHE_INTERSTITIAL.getCode();

    /**
     * cbm holds /middle and a null entry, and only /middle is expected to be requested; cbe holds
     * two end tracks.
     */
    private IRentavikAdaptor videoAdaptor(String video) {
        return adaptor("{data:{dataType:2, videoUrl:'" + mHost + video + "', cbm:['" + mHost + "/middle', null],"
                + " cbe:['" + mHost + "/end1', '" + mHost + "/end2']}}");
    }

    /**
     * supports is false until the download ends and true after it; await allows about 10 s for
     * hasFileInCache to give a path.
     */
    private void cacheVideo(IRentavikAdaptor adaptor) throws InterruptedException {
        assertFalse(adaptor.supports(PRECACHE));
        await("cached video", () -> VideoCache.getInstance().hasFileInCache(mHost + "/v.mp4") != null);
        assertTrue(adaptor.supports(PRECACHE));
    }

    /**
     * setLength grows the file to size bytes without writing them, and the modification time set
     * afterwards lets the cache tests order and expire the files.
     */
    private static File file(File dir, String name, long size, long lastModified) throws Exception {
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        file.setLastModified(lastModified);
        return file;
    }

    @Test
    public void videoAdPlaysFromTheCacheWithVisitSkipAndError() throws Exception {
        IRentavikAdaptor adaptor = videoAdaptor("/v.mp4");
        assertEquals(IRentavikAdaptor.AdType.INTERSTITIAL_AD_TYPE, adaptor.getAdType());
        cacheVideo(adaptor);
        adaptor.precacheInterstitialAd();
        adaptor.showPrecachedInterstitialAd();
        Activity activity = startedActivity();
        VideoView video = activity.findViewById(4);
        String cached = VideoCache.getInstance().hasFileInCache(mHost + "/v.mp4");
        assertEquals(cached, shadowOf(video).getVideoPath());
        // The cached file is the complete 204800 bytes.
        assertEquals(VIDEO_SIZE, new File(cached).length());
        // A local cached path shows no progress dialog.
        assertNull(ShadowProgressDialog.getLatestDialog());

        // Two prepared calls and two clicks on view 2 still give one "didLoad rentavikImage true"
        // and one click in the expected list, so repeated events are not reported again.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        activity.findViewById(2).performClick();
        activity.findViewById(2).performClick();
        activity.findViewById(3).performClick();
        assertTrue(activity.isFinishing());

        ((RentavikFullscreenActivity) activity).onDestroy();
        assertNull(adaptor.getNewAd());
        Activity again = startedActivity();
        // A player error finishes the activity and reports failedToLoad with an empty message.
        shadowOf((VideoView) again.findViewById(4)).getOnErrorListener().onError(null, 1, 0);
        assertTrue(again.isFinishing());
        assertEquals(Arrays.asList("didLoad rentavikVideo true", "didLoad rentavikImage true",
                "adWasClicked VideoInterstitial true", "failedToLoad rentavikImage true "), mHeard);
        Reference.reachabilityFence(adaptor);
    }

    @Test
    public void videoNotCachedShowsLoadingUntilTheWatchdogCloses() {
        IRentavikAdaptor adaptor = videoAdaptor("/missing.mp4");
        // /missing.mp4 is not cached, so the player is given the remote URL, and a progress dialog
        // shows while it loads.
        adaptor.getNewAd();
        Activity activity = startedActivity();
        assertEquals(mHost + "/missing.mp4", shadowOf((VideoView) activity.findViewById(4)).getVideoPath());
        assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
        // Within 10 s of looper time the watchdog fires: it finishes the activity, dismisses the
        // dialog and reports "Video loading timed out".
        idle(10000);
        assertTrue(activity.isFinishing());
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("failedToLoad rentavikImage true Video loading timed out"), mHeard);
        // The player holds the adaptor weakly: it must outlive the watchdog to hear from it.
        Reference.reachabilityFence(adaptor);
    }

    @Test
    public void cacheKeepsNoErrorPageAndRetriesABrokenDownloadAfresh() throws Exception {
        // A 404 answer with a 3-byte body must not be kept as a video.
        mServer.createContext("/404.mp4", exchange -> {
            exchange.sendResponseHeaders(404, 3);
            exchange.getResponseBody().write(new byte[3]);
            exchange.close();
        });
        final int[] requests = { 0 };
        mServer.createContext("/broken.mp4", exchange -> {
            // The first answer breaks off halfway.
            int size = requests[0]++ == 0 ? VIDEO_SIZE / 2 : VIDEO_SIZE;
            exchange.sendResponseHeaders(200, VIDEO_SIZE);
            try {
                exchange.getResponseBody().write(new byte[size]);
                exchange.close();
            } catch (IOException e) {
                // the connection is closed
            }
        });
        VideoCache cache = VideoCache.getInstance(mContext);
        // /broken.mp4 is fetched twice: the short first download is dropped, and the second starts
        // afresh, leaving a full 204800-byte file.
        for (String video : new String[] { "/404.mp4", "/broken.mp4", "/broken.mp4" }) {
            cache.cacheVideo(mHost + video);
            // Each download is awaited before the next begins, so the two /broken.mp4 requests
            // never overlap and the request counter keeps its order.
            await("end of " + video, () -> !cache.isLoadingNow(mHost + video));
        }
        assertNull(cache.hasFileInCache(mHost + "/404.mp4"));
        assertEquals(VIDEO_SIZE, new File(cache.hasFileInCache(mHost + "/broken.mp4")).length());
    }

    @Test
    public void middleTrackIsSentOnceAndEndTracksOnCompletion() throws Exception {
        IRentavikAdaptor adaptor = videoAdaptor("/v.mp4");
        cacheVideo(adaptor);
        adaptor.showPrecachedInterstitialAd();
        ActivityController<RentavikFullscreenActivity> controller = Robolectric.buildActivity(
                RentavikFullscreenActivity.class, shadowOf(mContext).getNextStartedActivity()).create();
        VideoView video = controller.get().findViewById(4);
        // A duration of 2000 ms and a position of 1200 ms put playback past the middle before the
        // activity resumes.
        shadowOf(video).setDuration(2000);
        video.seekTo(1200);
        controller.start().resume();
        await("middle track", () -> mRequests.contains("/middle"));
        // The extra 1.5 s gives the player time to send /middle again; it must still have been
        // sent only once.
        Thread.sleep(1500);
        assertEquals(1, Collections.frequency(mRequests, "/middle"));

        // Completion sends both end tracks and finishes the activity.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        await("end tracks", () -> mRequests.containsAll(Arrays.asList("/end1", "/end2")));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void cacheEvictsOldestDropsExpiredAndChunksAndFollowsTheSdCard() throws Exception {
        IRentavikAdaptor adaptor = videoAdaptor("/v.mp4");
        File dir = VideoCache.getInstance().getCacheDir();
        long now = System.currentTimeMillis();
        // 30L << 20 is 31457280 bytes and the newer file is 100000 bytes short of 20 MB. With the
        // 204800-byte video they pass the cache limit, and deleting only the oldest file is
        // enough.
        File oldest = file(dir, "1", 30L << 20, now - 200000);
        File newer = file(dir, "2", (20L << 20) - 100000, now - 100000);
        // Cache files are named by the URL's String.hashCode. This one is older than TIME_TO_LIVE,
        // so the lookup gives null and deletes it.
        File expired = file(dir, String.valueOf("http://127.0.0.1/old.mp4".hashCode()), 10, now - VideoCache.TIME_TO_LIVE - 1000);
        // initCacheDir with true deletes this file, whose name starts with an underscore, while
        // the cached video stays.
        File chunk = file(dir, "_3", 10, now);
        assertNull(VideoCache.getInstance().hasFileInCache("http://127.0.0.1/old.mp4"));
        assertFalse(expired.exists());

        cacheVideo(adaptor);
        assertFalse(oldest.exists());
        assertTrue(newer.exists());

        VideoCache.initCacheDir(true, mContext);
        assertFalse(chunk.exists());

        // The cache follows media broadcasts: unmounted drops its directory, so lookups give null;
        // mounted restores it, and the file cached before is found again. idle(0) runs the
        // receivers that were posted to the main looper.
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
        idle(0);
        assertNull(VideoCache.getInstance().getCacheDir());
        assertNull(VideoCache.getInstance().hasFileInCache(mHost + "/v.mp4"));
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        idle(0);
        assertNotNull(VideoCache.getInstance().hasFileInCache(mHost + "/v.mp4"));
    }

    @Test
    public void mediaControllerDropsForwardSeeks() {
        VideoView player = new VideoView(mContext);
        shadowOf(player).setDuration(10000);
        player.seekTo(5000);
        MediaController controller = new NoForwardMediaController(mContext);
        controller.setMediaPlayer(player);
        MediaController.MediaPlayerControl wrapper = ReflectionHelpers.getField(controller, "mPlayer");
        assertFalse(wrapper.canSeekForward());
        wrapper.seekTo(8000);
        assertEquals(5000, player.getCurrentPosition());
        wrapper.seekTo(2000);
        assertEquals(2000, player.getCurrentPosition());
    }
}
