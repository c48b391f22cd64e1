/*
 * Adaptor for video creatives that plays them in the fullscreen activity and uses a locally cached
 * copy when one exists. checkParameters requires a non-empty video URL. supports and getNewAd
 * replace mVideoUrl with the cached file path when VideoCache has one, and a precache request for
 * a video that is not cached starts caching and declines. Launching goes through ActivtyLauncher,
 * whose beforeLaunch hook marks a video as showing and stores player parameters in
 * RentavikVideoPlayerConfiguration, keyed by the URL or path. A static showActivity variant does
 * the same work directly from an Activity.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.service.SdCardWatchingService;
import com.rentavik.lib.util.Constants;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Video ads are always interstitial and are shown in RentavikFullscreenActivity, never as an inline
 * view.
 */
final class RentavikVideoAdaptor extends AbstractRentavikAdaptor {
    private static final String NETWORK_NAME = Constants.RENTAVIK_VIDEO;
    
    String mVideoUrl;

    private VideoCache mVideoCache;
    
    private boolean mPlayFromCache;
    
    RentavikVideoAdaptor(final Context cx, final String tag) {
        super(cx, tag);
        mTag = tag + " VideoAdaptor";
        
        // Starts SD card watching and sets up the shared cache before fetching its singleton, so
        // mVideoCache is ready before any other call.
        SdCardWatchingService.startWatching(cx);
        VideoCache.initCache(cx);
        mVideoCache = VideoCache.getInstance();
    }
    
    /**
     * The flag becomes mIsPrepared. The params also carry the valid mid-play and end callback
     * arrays from the response.
     */
    private VideoPlayerParams createParametersObject(final boolean pl) {
        final VideoPlayerParams ret = new VideoPlayerParams();
        // A weak reference lets this adaptor be garbage-collected while its params sit in the
        // static map.
        ret.mComponent = new WeakReference<>(this);
        ret.mIsPrepared = pl;
        ResponseBean.Data rb = getResponseData();
        ret.mMiddleVideoCallback = rb.getValidCbmArray();
        ret.mEndVideoCallback = rb.getValidCbeArray();
        return ret;
    }
    
    @Override
    public void beforeLaunch() {
        VideoFullscreen.sIsShowingVideoNow = true;
        // The params are keyed by mVideoUrl, which may already be a cache path. This matches the
        // VIDEO_URL extra that getIntent sends.
        final VideoPlayerParams params = this.createParametersObject(mPlayFromCache);
        RentavikVideoPlayerConfiguration.setVideoPlayerParams(mVideoUrl, params);
    }
    
    @Override
    protected void checkParameters(@SuppressWarnings("rawtypes") final Map params) 
        throws IllegalArgumentException {
        
        super.checkParameters(params);
        mVideoUrl = getResponseData().getVideoUrl();
        // Null and empty URLs are both rejected.
        if(mVideoUrl == null || mVideoUrl.length() == 0) {
            throw new IllegalArgumentException("video url can not be null");
        }
    }
    
    @Override
    public IRentavikAdaptor.AdType getAdType() {
        return IRentavikAdaptor.AdType.INTERSTITIAL_AD_TYPE;
    }
    
    @Override
    public Intent getIntent() {
        final Context context = getContext();
        final Intent intent = new Intent(context.getApplicationContext(), RentavikFullscreenActivity.class);
        intent.putExtra("imlementationIdKey", VideoFullscreen.IMPLEMENTATION_ID);
        intent.putExtra(VideoFullscreen.VIDEO_URL, mVideoUrl);
        intent.putExtra(VideoFullscreen.HIDE_CLOSE_AFTER, 5000);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }
    
    @Override
    public boolean isAllowedToLaunch() {
        return !VideoFullscreen.sIsShowingVideoNow;
    }
    
    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }
    
    @Override
    public View getNewAd() {
        boolean fromCache = false;
        // On a cache hit, the URL is replaced for good by the local path, so the intent and the
        // stored params both use the file.
        String videoFile = mVideoCache.hasFileInCache(mVideoUrl);
        if(null != videoFile) {
            mVideoUrl = videoFile; // from cache
            fromCache = true;
        }
        
        play(fromCache);
        return null;
    }

    @Override
    public void onActivityNotFound(final String adNetwork) {
        VideoFullscreen.sIsShowingVideoNow = false;
        super.onActivityNotFound(adNetwork);
    }
    
    private void play(final boolean playFromCache) {
        this.mPlayFromCache = playFromCache;
        showActivity(this.getContext(), mTag, this);
    }
    
    
    @Override
    public boolean supports(final String adTypeCode) {
        String videoFile = mVideoCache.hasFileInCache(mVideoUrl);
        if(null == videoFile) {
            // If the video is not cached, a precache request starts the download and reports the
            // type as unsupported. Any other code is accepted, and the video then plays from the
            // network.
            if(adTypeCode.equals(IRentavikAdaptor.AdTypeCode.PRECACHE_INTERSTITIAL.getCode())) {
                mVideoCache.cacheVideo(mVideoUrl);
                return false;
            }
        } else {
            // On a cache hit, any code is accepted and the path replaces the URL.
            mVideoUrl = videoFile;
        }
        return true;
    }
    
    @Override
    public View precacheAd() {
        return null;
    }
    
    @Override
    public void precacheInterstitialAd() {
        // Nothing is loaded here; success is reported immediately.
        getAdaptorListener().didLoad(NETWORK_NAME, true);
    }
    
    @Override
    public void showPrecachedInterstitialAd() {
        // Always marked as cached, but mVideoUrl is only a file path if supports or getNewAd found
        // one.
        play(true);
    }
    
    static void showActivity(Context context, String loggerTag, IActivityLauncherSource source) {
        new ActivtyLauncher(source, context).setNetworkName(NETWORK_NAME).setTag(loggerTag).launchActivity();
    }    
    
    /**
     * Returns false and clears the showing flag when the activity cannot be started. In that case
     * the stored params remain in the map.
     */
    static boolean showActivity(Activity activity, String video, VideoPlayerParams params,
            String loggerTag) {
        boolean success = true;
        try {
            VideoFullscreen.sIsShowingVideoNow = true;
            RentavikVideoPlayerConfiguration.setVideoPlayerParams(video, params);
            final Intent intent = new Intent(activity.getApplicationContext(), RentavikFullscreenActivity.class);
            intent.putExtra("imlementationIdKey",
                            VideoFullscreen.IMPLEMENTATION_ID);
            intent.putExtra(VideoFullscreen.VIDEO_URL, video);
            intent.putExtra(VideoFullscreen.HIDE_CLOSE_AFTER, 5000);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            success = false;
            VideoFullscreen.sIsShowingVideoNow = false;
            LOG.logError(loggerTag, "Cannot load Rentavik video player. Did you add com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity activity to your manifest file?");
        }
        return success;
    }
    
}
