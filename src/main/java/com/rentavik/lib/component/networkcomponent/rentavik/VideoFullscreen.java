/*
 * Plays a video full screen for an activity that forwards its lifecycle, touch and key events
 * through RentavikFullscreenActivity.Callbacks, in a frame holding a VideoView and a hidden bottom
 * toolbar of two image buttons. onCreate reads the path and hide delay from the intent extras and
 * fetches the stored player params. For a video not yet prepared it also posts a ten-second load
 * watchdog and shows a loading dialog, then returns the root view. The MediaPlayer callbacks
 * finish the activity on completion, error or timeout and report load, failure, clicks and end
 * tracking to the adaptor held weakly in the params. A VideoTracker thread reports the midpoint.
 * Once the watchdog has fired, its flag makes the later callbacks do nothing.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.rentavik.lib.util.Constants;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

final class VideoFullscreen implements RentavikFullscreenActivity.Callbacks,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener {
    
    static final Integer IMPLEMENTATION_ID = 3;
    
    /**
     * Intent extra key for the path given to VideoView.setVideoPath; the same string is the key
     * used to look up the player params in init().
     */
    static final String VIDEO_URL = "videoUrl";
    
    /**
     * Intent extra key for the toolbar auto-hide delay in milliseconds; when it is absent,
     * mHideCloseAfter keeps its 7000 default.
     */
    static final String HIDE_CLOSE_AFTER = "hideCloseAfter";
    
    private static final LoggerExt LOG = LoggerExt.getInstance();  //NOPMD
    
    private static final String TAG = "VideoPlayerActivity";
    
    /**
     * Toolbar height before scaling; init() multiplies it by Utils.getScale, so a scale of 1.5
     * gives mToolBarHeight = 72.
     */
    private static final int TOOLBAR_HEIGHT = 48;
    
    Activity mActivity;
    
    /**
     * True from onCreate or onResume until onPause; the delayed toolbar hide in showToolbar runs
     * only while this is true.
     */
    volatile boolean mIsShowing;
    
    /**
     * Set only by mTimeout; once true, onCompletion, onError and onPrepared return without acting,
     * because the timeout has already finished the activity and reported the failure.
     */
    volatile boolean mIsTimedOut;
    
    /**
     * Set by the first onPrepared. A video prepared again, as on return from the background, is
     * not reported or tracked a second time.
     */
    private boolean mIsLoadReported;
    
    /**
     * True from showToolbar until the delayed hide; while false, a tap on either button or on the
     * screen only reveals the toolbar.
     */
    volatile boolean mIsToolbarShowing;
    
    /**
     * Class-wide flag, cleared in onDestroy.
     */
    static volatile boolean sIsShowingVideoNow;
     
    /**
     * Created only for a video that is not prepared; it stays null otherwise, which
     * closeLoadingDialog allows for.
     */
    private ProgressDialog mDialog;
    
    private FrameLayout mRoot;
    
    private Handler mHandler;
    
    private ImageView mMoreButton;
    
    private ImageView mCloseButton;
    
    private VideoPlayerParams mParams;
    
    private float mScaleFactor;
    
    private RelativeLayout mToolbar;
    
    private int mToolBarHeight;
    
    private String mUrl;
    
    private VideoView mVideo;
    
    /**
     * Midpoint tracker built in init() around mVideo; it is cancelled and set to null in
     * onDestroy.
     */
    private VideoTracker mProgressWatcher;
    
    /**
     * Milliseconds the toolbar stays up after showToolbar before it slides away.
     */
    private int mHideCloseAfter = 7000;
    
    private static final int TIMEOUT_TO_LOAD = 10000; //10sec
    
    /**
     * Load watchdog, posted by watch() only for videos not yet prepared. It raises the timeout
     * flag before closing, so callbacks that arrive afterwards are ignored, and reports the
     * failure to the adaptor if it is still alive.
     */
    private final Runnable mTimeout = new Runnable() {
        public void run() {
            LOG.logDebug(TAG, "Video loading timed out! Closing video...");
            mIsTimedOut = true;
            try {
                closeLoadingDialog();
                mActivity.finish();
                RentavikVideoAdaptor adaptor = mParams.mComponent.get();
                if (adaptor != null) {
                    adaptor.getAdaptorListener().failedToLoad(Constants.RENTAVIK_IMAGE, true, "Video loading timed out");
                }
            } catch (Exception e) {
                LOG.logError(TAG, Log.getStackTraceString(e));
            }
        }
    };
    
    /**
     * Dismisses only a dialog that exists and is showing, so onPause, onPrepared and the timeout
     * can call it whatever the dialog's state.
     */
    private void closeLoadingDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        
    }
    
    /**
     * The dialog can be cancelled, for example with the back key; cancelling it also ends the
     * screen.
     */
    private void createLoadingDialog() {
        mDialog = new ProgressDialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCancelable(true);
        mDialog.setMessage("Loading video...");
        mDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                // The pending watchdog is removed first so it cannot later report a timeout for a
                // video the user already left.
                stopTimeoutWatching();
                mActivity.finish();                
            }
        });
        mDialog.setIndeterminate(true);
        mDialog.show();
    }
    
    /**
     * Right-aligned button scaled to the toolbar height; a tap while the toolbar is hidden only
     * reveals it, and a tap while it is visible finishes the activity.
     */
    private void createSkipButton() {
        mCloseButton = new ImageView(mActivity);
        mCloseButton.setId(3);
        mCloseButton.setPadding(0, 0, 0, 0);
        BitmapDrawable skipImage = (BitmapDrawable) Utils.getSkipImage(mActivity);
        mCloseButton.setImageDrawable(skipImage);

        RelativeLayout.LayoutParams layoutParameters = getLayoutParameters(skipImage);
        layoutParameters.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mCloseButton.setLayoutParams(layoutParameters);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsToolbarShowing) {
                    mActivity.finish();
                } else {
                    showToolbar();
                }
            }
        });
    }
    
    /**
     * Needs mRoot, which onCreate builds first; the toolbar is added after the video view and
     * brought to the front so it draws over the video.
     */
    private void createToolBar() {
        createToolBarLayout();
        createVisitButton();
        createSkipButton();        
        mToolbar.addView(mMoreButton); 
        mToolbar.addView(mCloseButton);
        mRoot.addView(mToolbar);
        mRoot.bringChildToFront(mToolbar);
    }
    
    /**
     * Spans the full width at mToolBarHeight, pinned to the bottom, and starts invisible until
     * showToolbar.
     */
    private void createToolBarLayout() {
        mToolbar = new RelativeLayout(mActivity);
        mToolbar.setId(1);
        mToolbar.setVisibility(View.INVISIBLE);
        mToolbar.setBackgroundDrawable(Utils.getToolbarImage(mActivity));

        FrameLayout.LayoutParams tbLayoutParameters = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, mToolBarHeight, Gravity.BOTTOM);

        mToolbar.setLayoutParams(tbLayoutParameters);
    }
    
    /**
     * Left-aligned button; a tap while the toolbar is visible reports a click to the adaptor
     * listener if the adaptor is still alive, otherwise it only reveals the toolbar.
     */
    private void createVisitButton() {
        mMoreButton = new ImageView(mActivity);
        mMoreButton.setId(2);
        mMoreButton.setAdjustViewBounds(true);
        mMoreButton.setPadding(0, 0, 0, 0);
        BitmapDrawable visitSiteImage = (BitmapDrawable) Utils.getVisitSiteImage(mActivity);
        mMoreButton.setImageDrawable(visitSiteImage);

        RelativeLayout.LayoutParams mbLayoutParameters = getLayoutParameters(visitSiteImage);
        mbLayoutParameters.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        mMoreButton.setLayoutParams(mbLayoutParameters);
        mMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsToolbarShowing) {
                    RentavikVideoAdaptor adaptor = mParams.mComponent.get();
                    if (adaptor != null) {
                        adaptor.getAdaptorListener().adWasClicked(
                                "VideoInterstitial", true);
                    }
                } else {
                    showToolbar();
                }
            }
        });
    }
    
    private float getImageHeightFactor(float imageHeight) {
        return mToolBarHeight / imageHeight;
    }

    /**
     * Keeps the bitmap's aspect ratio at toolbar height: with mToolBarHeight 72, a 200x100 bitmap
     * gives factor 0.72, so the width is 144 and the height is 72.
     */
    private RelativeLayout.LayoutParams getLayoutParameters(BitmapDrawable drawable) {
        int width = drawable.getBitmap().getWidth();
        int height = drawable.getBitmap().getHeight();
        int imageWidth = (int) (width * getImageHeightFactor(height));
        int imageHeight = mToolBarHeight;
        RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        return layoutParameters;
    }
    
    /**
     * mActivity and mVideo must already be set, since the tracker is built around mVideo, and the
     * intent must carry extras, since getExtras() is dereferenced directly.
     */
    private void init() {
        mScaleFactor = Utils.getScale(mActivity);
        mToolBarHeight = (int) (TOOLBAR_HEIGHT * mScaleFactor);
        mHandler = new Handler(mActivity.getMainLooper());
        Bundle extras = mActivity.getIntent().getExtras();
        mUrl = extras.getString(VIDEO_URL);
        mHideCloseAfter = extras.getInt(HIDE_CLOSE_AFTER, mHideCloseAfter);
        
        mParams = RentavikVideoPlayerConfiguration.getVideoPlayerParams(mUrl);
        mProgressWatcher = new VideoTracker(mVideo, mParams.mMiddleVideoCallback);
        // The params are fetched before this removal, and mParams keeps its own reference for the
        // rest of the playback.
        RentavikVideoPlayerConfiguration.removeVideoPlayerParams(mUrl);
    }
    

    /**
     * Called from onResume. For a video that is not prepared, onPrepared starts the tracker
     * thread, so here it is only unpaused. A prepared video never starts tracking in onPrepared,
     * so it starts a tracking thread here on each resume.
     */
    private void resumeOrStartWatcher() {
        if (!mParams.mIsPrepared) {
            mProgressWatcher.resume();
        } else {
            LOG.logDebug(TAG, "Starting video progress watcher on precached video...");
            mProgressWatcher.startMiddlepointTracking();
        }
    }
    
    /**
     * Fades the toolbar in while sliding it up by its own height over 500 ms; fillAfter keeps the
     * end state after the animation.
     */
    private static void setPopupToolbar(ViewGroup vg) {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        set.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        set.addAnimation(animation);

        set.setDuration(500);
        set.setFillAfter(true);

        vg.startAnimation(set);
    }

    /**
     * Reverse of the pop-up: fades out while sliding down by its own height.
     */
    private static void setPullDownToolbar(ViewGroup vg) {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        set.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        set.addAnimation(animation);

        set.setDuration(500);
        set.setFillAfter(true);

        vg.startAnimation(set);
    }
    
    /**
     * Marks the toolbar visible and schedules its hide after mHideCloseAfter milliseconds.
     */
    private void showToolbar() {
        mToolbar.setVisibility(View.VISIBLE);
        setPopupToolbar(mToolbar);
        
        mIsToolbarShowing = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When the activity is paused at that moment the hide is skipped, so the toolbar
                // and its flag stay up.
                if (mIsShowing) {
                    setPullDownToolbar(mToolbar);
                    mToolbar.setVisibility(View.INVISIBLE);
                    mIsToolbarShowing = false;
                } 
            }
        }, mHideCloseAfter);
    }
    
    /**
     * Matches watch(): only a video that is not prepared had a watchdog posted, so only then is
     * there one to remove.
     */
    private void stopTimeoutWatching() {
        if (!mParams.mIsPrepared) {
            LOG.logInfo(TAG, "Video watchdog stopped.");
            mHandler.removeCallbacks(mTimeout);
        }
    }
    
    private void watch() {
        if (!mParams.mIsPrepared) {
            LOG.logInfo(TAG, "Starting video load watchdog...");
            mHandler.postDelayed(mTimeout, TIMEOUT_TO_LOAD);
        }
    }
    
    /**
     * Forces the root and the toolbar to be re-measured and redrawn; onPrepared calls it once the
     * video size is known and again a second later.
     */
    void adjustLayout() {
        mRoot.invalidate();
        mRoot.requestLayout();
        mToolbar.invalidate();
        mToolbar.requestLayout();
    }
    
    /**
     * {@inheritDoc}
     * <p>Do not need for this view.</p>
     */
    @Override
    public ViewGroup.LayoutParams getAttachParameters() {
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // The end-tracking URLs in mEndVideoCallback must be non-null, since trackVideoEnd
        // iterates them directly.
        if (!mIsTimedOut) {
            LOG.logInfo(TAG, "Completed playing video file: {0}", mUrl);
            LOG.logInfo(TAG, "Sending watch-to-the-end track request...");
            VideoTracker.trackVideoEnd(mParams.mEndVideoCallback);
            mActivity.finish();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreate(Bundle savedInstanceState, Activity activity) {        
        // Order matters: mActivity, mRoot and mVideo must exist before init(), and init() must set
        // mParams before watch() and the prepared check read it.
        mActivity = activity;
        mRoot = new FrameLayout(activity);
        mVideo = new VideoView(activity);
        
        init();
        watch();
        
        mIsShowing = true;
        if (!mParams.mIsPrepared) {
            createLoadingDialog();
        }
        mVideo.setId(4);
        mVideo.setKeepScreenOn(true);
        mVideo.requestFocus();               
        mVideo.setOnCompletionListener(this);
        mVideo.setOnPreparedListener(this);                
        mVideo.setVideoPath(mUrl);
        mVideo.setOnErrorListener(this);
        // The video view is added before createToolBar so the toolbar sits above it.
        mRoot.addView(mVideo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER));
        createToolBar();
        
        return mRoot;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy(Activity activity) {
        // cancel() only sets flags, so the tracker thread stops at its next loop pass rather than
        // at once.
        sIsShowingVideoNow = false;
        if (mProgressWatcher != null) {
            mProgressWatcher.cancel();
            mProgressWatcher = null;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Stops the watchdog, ends tracking, closes the screen and reports failure with an empty
        // message.
        if (!mIsTimedOut) {
            stopTimeoutWatching();
            mProgressWatcher.cancel();
            LOG.logWarning(TAG, "Error while playing video file: {0}", mUrl);
            mActivity.finish();
            RentavikVideoAdaptor adaptor = mParams.mComponent.get();
            if (adaptor != null) {
                adaptor.getAdaptorListener().failedToLoad(Constants.RENTAVIK_IMAGE, true, "");
            }
        }
        // Returning true tells MediaPlayer the error was handled, so the completion listener is
        // not called and no end tracking is sent.
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        LOG.logWarning(TAG, "Info playing video file: {0}", mUrl);
        // False leaves the info event unhandled.
        return false;
    }    

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
        // Key events are never consumed, so the activity's default handling applies.
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause(Activity activity) {
        // Clearing mIsShowing keeps a pending toolbar hide from running, and pausing the tracker
        // makes its loop only sleep.
        mIsShowing = false;
        mVideo.pause();
        mProgressWatcher.pause();
        closeLoadingDialog();

    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // A video that is not prepared starts its midpoint tracker only on its first preparation,
        // while a prepared one starts it in onResume. The layout is adjusted now and again after
        // 1000 ms, when the toolbar is first shown. didLoad is reported at most once, guarded by
        // mIsLoadReported.
        if (!mIsTimedOut) {
            stopTimeoutWatching();
            if (!mParams.mIsPrepared && !mIsLoadReported) {
                LOG.logDebug(TAG, "Starting video progress watcher on unprecached video...");
                mProgressWatcher.startMiddlepointTracking();
            }
            adjustLayout();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adjustLayout();
                    showToolbar();
                }
            }, 1000);
            closeLoadingDialog();
            RentavikVideoAdaptor adaptor = mParams.mComponent.get();
            if (adaptor != null && !mIsLoadReported) {
                adaptor.getAdaptorListener().didLoad(Constants.RENTAVIK_IMAGE, true);
            }            
            mIsLoadReported = true;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume(Activity activity) {
        mIsShowing = true;
        mVideo.start();
        resumeOrStartWatcher();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(Activity activity, MotionEvent event) {
        // Every touch is consumed; it only reveals the toolbar when it is hidden.
        if (!mIsToolbarShowing) {
            showToolbar();
        }
        return true;
    }
}
