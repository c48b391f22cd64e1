/*
 * Shows ad content full screen inside a host activity: a WebView loads either the HTML string or
 * the URL (with optional POST data) from the starting intent. The activity forwards its lifecycle
 * and key events here through the Callbacks interface. A Handler timer finishes the activity after
 * the configured show time; pausing cancels it and resuming starts it again. The page can call
 * openExternalURL and closeActivity through the JavaScript bridge. The chrome client swaps the
 * WebView for the platform's full-screen HTML5 video view and back, and the static flag
 * sHtmlVideoIsPlaying links that state to back-key handling.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

final class ScriptFullscreen implements RentavikFullscreenActivity.Callbacks, IJsBridge {

	private static final LoggerExt LOG = LoggerExt.getInstance();
	private static final String TAG = "ScriptFullscreen";
	private static final String SCRIPT_INTERFACE_NAME = "ScriptActivity";

	final static Integer IMPLEMENTATION_ID = 0x1;
	
	/**
	 * Static, so the value is shared by every instance; onKey reads it to decide whether the back
	 * key closes a playing video.
	 */
	static boolean sHtmlVideoIsPlaying = false; 
	static boolean sIsShowing = false;
	private ScriptWebViewClient mClient;
	private FullscreenChromeClient mChromeClient;
	private Handler mHandler;
	/**
	 * The same runnable serves the show-time timer and closeActivity from JavaScript, so both
	 * close the screen the same way.
	 */
	private Runnable mCloseRunnable;
	
	WebView mWebView;
	private String mHtmlContent;
	private String mPageUrl;
	private String mDataToPost;
	Activity mActivity;
	FrameLayout mLayout;
	private int mShowtime;
	RentavikScriptAdaptor mAdaptor;

	/**
	 * Each call removes the pending close and posts a new one, so at most one timer is live and
	 * each onResume restarts the full show time.
	 */
	private void autoClose(Integer showtime) {
		if (mHandler != null) {
			mHandler.removeCallbacks(mCloseRunnable);
		}
		mHandler = new Handler();
		mCloseRunnable = new Runnable() {
			public void run() {
				mActivity.finish();
			}
		};
		// The show time is in seconds; the default of 1800 becomes 1,800,000 ms, that is 30
		// minutes.
		mHandler.postDelayed(mCloseRunnable, showtime * 1000);
	}
	
	/**
	 * Builds the WebView with JavaScript, plugins and multiple windows enabled, filling its
	 * FrameLayout parent.
	 */
	private WebView createComponent() {
		WebView webView = new WebView(mActivity);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.setWebViewClient(mClient);
		// Below SDK 17 a page could reach any public method of the bridge through reflection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(this, SCRIPT_INTERFACE_NAME);
		}
		webView.setClickable(true);
		WebSettings wSettings = webView.getSettings();
		wSettings.setBuiltInZoomControls(false);
		wSettings.setJavaScriptEnabled(true);
		wSettings.setSupportZoom(true);
		wSettings.setPluginsEnabled(true);

		wSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		wSettings.setSupportMultipleWindows(true);

		// The chrome client is set only on SDK 7 and above, so mChromeClient can be null and every
		// user checks it first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			mChromeClient = new FullscreenChromeClient();
			webView.setWebChromeClient(mChromeClient);
		}
		LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
				Gravity.CENTER);

		webView.setLayoutParams(layoutParams);
		return webView;
	}

	/**
	 * Must run after mClient, mHtmlContent, mPageUrl and mDataToPost are set, because
	 * createComponent and the load read them.
	 */
	private void createLayout() {
		mWebView = createComponent();
		// Without a URL the intent's HTML is loaded with a null base URL; with one, the URL is
		// requested and the HTML is ignored.
		if (mPageUrl == null) {
			mWebView.loadDataWithBaseURL(null, mHtmlContent, "text/html",
					"utf-8", null);
		} else {
			postRequest(mPageUrl, mDataToPost);
		}
		mLayout = new FrameLayout(mActivity);
		mLayout.addView(mWebView);
	}

	/**
	 * With null data, postUrl gets a null body.
	 */
	private void postRequest(String url, String dataToPost) {
		byte[] dataToPostBytes = null;
		if (dataToPost != null) {
			dataToPostBytes = Utils.getParamsBytes(dataToPost);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			mWebView.postUrl(url, dataToPostBytes);
		}
		// version lower 2.0 doesn't support postUrl method
		else {
			mWebView.loadUrl(url + "?" + dataToPost);
		}
	}

	/**
	 * Called once by the host activity to build the content view; the returned FrameLayout holds
	 * the WebView and later any full-screen video view.
	 */
	public View onCreate(Bundle savedInstanceState, Activity activity) {
		this.mActivity = activity;
		// The adaptor is passed through a static field; clearing it after taking it lets the next
		// screen receive only its own adaptor.
		if (RentavikScriptAdaptor.sScriptAdaptor != null) {
			mAdaptor = RentavikScriptAdaptor.sScriptAdaptor;
			RentavikScriptAdaptor.sScriptAdaptor = null;
		}
		mClient = new ScriptWebViewClient(mAdaptor != null ? mAdaptor
				.getAdaptorListener() : null);
		Intent starter = mActivity.getIntent();
		mHtmlContent = starter.getStringExtra("content");
		mPageUrl = starter.getStringExtra("url");
		mDataToPost = starter.getStringExtra("dataToPost");
		createLayout();
		// Read after createLayout, so the timer starts only once loading has begun.
		mShowtime = starter.getIntExtra("interstitialShowtime", 1800);
		autoClose(mShowtime);
		return mLayout;
	}

	public ViewGroup.LayoutParams getAttachParameters() {
		return new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, Gravity.CENTER);
	}

	
	/**
	 * Returns false, so touches are never consumed here and go on to the activity.
	 */
	public boolean onTouchEvent(Activity parent, MotionEvent event) {
		return false;
	}

	
	public void onResume(Activity parent) {

		autoClose(mShowtime);
		// WebView pause/resume is only used on SDK 11 and above
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			mWebView.onResume();
		}
	}

	
	public void onPause(Activity parent) {

		// Stops the close timer while paused; onResume posts it again at full length.
		mHandler.removeCallbacks(mCloseRunnable);

		if (mChromeClient != null && mChromeClient.mVideoView != null) {
			mChromeClient.mVideoView.pause();
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			mWebView.onPause();
		}
	}
	
	public boolean onKey(Activity parent, int keyCode, KeyEvent event) {
		boolean result = false;

		// Back closes a playing HTML video and is consumed; in every other case false lets the
		// activity handle it.
		if (keyCode == KeyEvent.KEYCODE_BACK && sHtmlVideoIsPlaying && mChromeClient != null) {
			mChromeClient.onHideCustomView();
			result = true;
		}
		
		return result;
	}

	/**
	 * Clears the handler fields so the closed screen holds no timer, and resets the static showing
	 * flag.
	 */
	public void onDestroy(Activity parent) {
		mWebView.destroy();
		mHandler = null;
		mCloseRunnable = null;
		sIsShowing = false;
	}

	private class ScriptWebViewClient extends WebViewClient {

		private boolean mTrackedShow;
		private IRentavikAdaptorListener mAdaptorListener;

		private ScriptWebViewClient(IRentavikAdaptorListener adaptorListener) {
			mAdaptorListener = adaptorListener;
		}

		public void onPageFinished(WebView view, String url) {
			// mTrackedShow limits didLoad to one report per screen, however many times a page
			// finishes.
			if (!mTrackedShow && mAdaptorListener != null) {
				mAdaptorListener.didLoad(RentavikScriptAdaptor.NETWORK_NAME, true);
				mTrackedShow = true;
			}
		}

		
		/**
		 * Only acts when a listener exists: the activity is finished before failedToLoad is
		 * reported.
		 */
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (mAdaptorListener != null) {
				String errorMsg = "Failed to load " + failingUrl + " because of " + description;
				// The page still finishes after an error; it must not count as loaded.
				mTrackedShow = true;
				mActivity.finish();
				mAdaptorListener.failedToLoad(RentavikScriptAdaptor.NETWORK_NAME, true, errorMsg);
			}
		}
	}

	private class FullscreenChromeClient extends WebChromeClient {
		VideoView mVideoView;
		private View mVideoProgressView;
		View mVideoFrameLayout;
		private CustomViewCallback mCallback;

		
		/**
		 * Built on first use and then reused: a centered large spinner inside a vertical
		 * LinearLayout.
		 */
		public View getVideoLoadingProgressView() {
			if (mVideoProgressView == null) {
				LinearLayout container = new LinearLayout(mActivity);
				container.setOrientation(LinearLayout.VERTICAL);
				container.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						Gravity.CENTER));

				ProgressBar videoProgressBar = new ProgressBar(mActivity, null,
						android.R.attr.progressBarStyleLarge);

				videoProgressBar.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						Gravity.CENTER));
				container.addView(videoProgressBar);
				videoProgressBar.willNotCacheDrawing();

				mVideoProgressView = container;

			}
			return mVideoProgressView;
		}

		
		public void onProgressChanged(WebView view, int newProgress) {
			LOG.logDebug(TAG, "Page load progress: {0}%", newProgress);
		}

		@Override
		public void onConsoleMessage(String message, int lineNumber,
		        String sourceID) {
			LOG
			        .logDebug(TAG, "Web console: {0}, line: {1}", message,
			                lineNumber);

		}

		/**
		 * Returns a VideoView only when the custom view is a FrameLayout whose focused child is
		 * one; otherwise null, and no media controller is set.
		 */
		private VideoView getVideoView(View video) {
			VideoView videoView = null;
			if (video instanceof FrameLayout) {
				FrameLayout frame = (FrameLayout) video;
				View view = frame.getFocusedChild();
				if (view != null && view instanceof VideoView) {
					videoView = (VideoView) view;
				}
			}
			return videoView;
		}

		public void onHideCustomView() {
			// Returns early when no video is shown, so calls from both the back key and the
			// platform cannot remove the view or signal the callback twice.
			if (!sHtmlVideoIsPlaying) {
				return;
			}

			sHtmlVideoIsPlaying = false;

			// Show the WebView again and remove the custom view.
			mWebView.setVisibility(View.VISIBLE);
			mLayout.removeView(mVideoFrameLayout);

			// Tells WebView the custom view is gone; mCallback was saved by onShowCustomView.
			mCallback.onCustomViewHidden();
			LOG.logDebug(TAG, "Video hidden");
		}

		/**
		 * Marks video as playing, attaches a NoForwardMediaController if a VideoView is found, and
		 * lays the video view over the hidden WebView.
		 */
		public void onShowCustomView(View view,
		        WebChromeClient.CustomViewCallback callback) {
			sHtmlVideoIsPlaying = true;
			mVideoFrameLayout = view;
			mVideoView = getVideoView(mVideoFrameLayout);
			if (mVideoView != null) {
				NoForwardMediaController mediaController = new NoForwardMediaController(
				        mActivity);
				mVideoView.setMediaController(mediaController);
			}

			// Hide the WebView
			mWebView.setVisibility(View.GONE);

			// Add the custom view to its container.
			mLayout.addView(view, new FrameLayout.LayoutParams(
			        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
			        Gravity.CENTER));
			mCallback = callback;
		}
	}

	@JavascriptInterface
	public void openExternalURL(String url) {
		LOG.logInfo(TAG, "Url to open in new window {0}",
		        url != null ? url : "null");
		if (url != null) {
			Activity activity = mActivity;
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
			        .parse(url));
			// The page is not trusted: only activities that take links from a browser open it.
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			activity.startActivity(intent);
		}
	}

	@JavascriptInterface
	public void closeActivity() {
		LOG.logInfo(TAG, "Closing activity from javascript...");
		// Bridge methods run off the UI thread, so finishing is posted to the UI thread through
		// the same runnable the timer uses.
		mActivity.runOnUiThread(mCloseRunnable);
	}

}
