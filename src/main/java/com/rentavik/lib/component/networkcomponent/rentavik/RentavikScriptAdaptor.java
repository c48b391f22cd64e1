/*
 * Ad adaptor that shows an HTML or script creative, either as an inline WebView banner or as a
 * fullscreen interstitial in RentavikFullscreenActivity. checkParameters must run first: it reads
 * the response data and sets the mode, URL, markup, post data and showtime. getNewAd and the
 * precache methods then queue delayed messages to a Handler, which loads the WebView or starts the
 * activity. For banners, a WebViewClient reports load, failure and the first click to the adaptor
 * listener. The static ScriptFullscreen.sIsShowing flag is set in beforeLaunch and cleared in
 * onActivityNotFound, and while it is set isAllowedToLaunch refuses further launches.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.network.beans.CreativeDataType;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.Constants;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Map;

final class RentavikScriptAdaptor extends AbstractRentavikAdaptor {
    static final String NETWORK_NAME = Constants.RENTAVIK_SCRIPT;
    
    /**
     * Static reference to the adaptor that is about to launch. beforeLaunch sets it and
     * onActivityNotFound clears it.
     */
    static RentavikScriptAdaptor sScriptAdaptor;
    
    static final LoggerExt LOG = LoggerExt.getInstance();
    
    /**
     * Codes carried in Message.arg1 and dispatched by the handler's switch; any other code is
     * ignored.
     */
    static final int ACTION_HANDLE_AD = 0;
    
    static final int ACTION_HANDLE_INTERSTITIAL = 1;
    
	static final int ACTION_HANDLE_INTERSTITIAL_PRECACHE = 2;
    
    /**
     * Remote page to load. Null means mScriptContent is rendered locally instead. A banner click
     * overwrites it with the clicked URL.
     */
    String mUrl;
    
    /**
     * Holds the same response data string as mScriptContent; it is sent as the request body when
     * mUrl is set.
     */
    String mDataToPost;
    
    boolean mIsFullscreen;
    
    WebView mWebView;
    
    /**
     * Markup rendered when there is no URL. getIntent clears it after copying it into the intent.
     */
    String mScriptContent;
    
    private Handler mHandler;

    private ActivtyLauncher mActivityLauncher;
	
	/**
	 * Defaults to 1800 when the response gives none, and is passed to the fullscreen activity as
	 * an extra.
	 */
	private Integer mInterstitialShowtime;
	
	RentavikScriptAdaptor(final Context cx, final String tag) {
		super(cx, tag);
		mTag = "RentavikScriptAdaptor" + tag;
		// A Handler built without a Looper binds to the Looper of the constructing thread, so
		// WebView loads and launches run on that thread, 100 ms after they are posted.
		mHandler = new Handler() {
			@SuppressWarnings("deprecation")
			private void postRequest(final String url, final String data) {
				final byte[] d = data != null ? Utils.getParamsBytes(data) : null;
				// postUrl needs API level 5 or higher. Older devices fall back to a GET with the
				// data appended, so "a=1" becomes url + "?a=1".
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
					mWebView.postUrl(url, d);				    
				} else {
					mWebView.loadUrl(url + "?" + data);						    
				}
			}
			
			@Override
			public void handleMessage(Message msg) {
			    // Messages queued before destroy still arrive, and by then mWebView is null, so
			    // they are dropped here.
			    if(isDestroyed()) {
			    	return;
			    }

                switch(msg.arg1) {
                    case ACTION_HANDLE_AD: {
                        if(mUrl != null) {
                            postRequest(mUrl, mDataToPost);
                        } else {
                            mWebView.loadDataWithBaseURL(null, mScriptContent,
                                    "text/html", "utf-8", null);
                        }
                        break;
                    }
                    case ACTION_HANDLE_INTERSTITIAL: {
                        launchActivity();
                        break;
                    }
                    case ACTION_HANDLE_INTERSTITIAL_PRECACHE: {
                    	// Precaching succeeds only for fullscreen creatives. A banner reports
                    	// failure with an empty message.
                    	if(mIsFullscreen) {
                    		getAdaptorListener().didLoad(NETWORK_NAME, true);
                    	} else {
                    		getAdaptorListener().failedToLoad(NETWORK_NAME, true, "");
                    	}
                    	break;
                    }
                }
			}
		};
	}
	
    private void configureByDataType() {
        final ResponseBean.Data data = getResponseData();

        // An offer-wall data type forces fullscreen. Other types leave mIsFullscreen as
        // checkParameters set it.
        final CreativeDataType dataType = Utils.getDataTypeByCode(data.getDataType());
        if(dataType == CreativeDataType.OfferWall) {
            mIsFullscreen = true;
        }
    }
	
	/**
	 * Builds a new banner WebView on each call, with JavaScript on, password and form saving off,
	 * zoom disabled and the script client attached.
	 */
	private WebView createComponent() {
	    final WebView wv = new WebView(getContext());
	    wv.setClickable(true);
        
        wv.setHorizontalScrollbarOverlay(true);
        wv.setVerticalScrollbarOverlay(true);
        wv.setWebViewClient(new ScriptWebViewClient());
        
        final WebSettings webSettings = wv.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        
        final ViewGroup.LayoutParams lp = getLayoutParamsResolver().resolveParameters();
        // Width and other values come from the resolver, but the height always wraps the content,
        // so the banner takes the creative's own height.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wv.setLayoutParams(lp);

        return wv;
	}
	
	private static String removeDefaultMargins(final String html) {
        // A full document passes through unchanged. A fragment such as "<img src=a.png>" is placed
        // in the body of the zero-margin, black-background wrapper.
        if(html.indexOf("<html") != -1 || html.indexOf("<HTML") != -1) {
            return html;
        }
        
        // String.replace swaps every literal "?" in the wrapper, and the wrapper contains exactly
        // one.
        return HTML_WRAPPER.replace("?", html);
    }
    
    @Override
    public View precacheAd() {
    	// Precaching a banner is the same as creating it: the WebView is returned now and starts
    	// loading after the delay.
    	return getNewAd();
    }
   
    @Override
    public void precacheInterstitialAd() {
		// The precache result is reported 100 ms later, through the handler.
		final Message msg = mHandler.obtainMessage();
        msg.arg1 = ACTION_HANDLE_INTERSTITIAL_PRECACHE;
        mHandler.sendMessageDelayed(msg, 100);
    }
    
    @Override
    public void showPrecachedInterstitialAd() {
    	// Launches right away, without the handler delay.
    	launchActivity();
    }
    
    @Override
    protected String getOverridenLocationUrl() {
        // After a banner click, this returns the clicked URL and no longer the original one.
        return mUrl;
    }
    @Override
    public void beforeLaunch() {
        // Publishes this instance and marks a script fullscreen as showing, which
        // isAllowedToLaunch then checks.
        sScriptAdaptor = this;
        ScriptFullscreen.sIsShowing = true;
    }
    
    @Override
    protected void checkParameters(@SuppressWarnings("rawtypes") final Map params) 
    	throws IllegalArgumentException {
    	
        super.checkParameters(params);
        
        final ResponseBean.Data data = getResponseData();
        
        final Integer isInterstital = data.getIsInterstital();
        // The creative is fullscreen if isInterstital is 1, or failing that if the full response's
        // offer is 1. A null value counts as not set.
        mIsFullscreen = isInterstital != null && isInterstital.intValue() == 1;
        
        if(!mIsFullscreen) {
        	final Integer offer = this.getFullResponse().getOffer();
        	mIsFullscreen = offer != null && offer.intValue() == 1;
        }

        mUrl = data.getUrl();
        mScriptContent = data.getData();
        // One data string serves as both markup and post body. Which one is used depends on
        // whether mUrl is null.
        mDataToPost = data.getData();
        
        if(mUrl == null) {
            // Markup is required only when there is no URL to load.
            checkNotNull(mScriptContent, "Script content is null");
            mScriptContent = removeDefaultMargins(mScriptContent);
        }

        // Runs after the flags are set, so an offer-wall type can still force fullscreen.
        configureByDataType();
        
        mInterstitialShowtime = data.getInterstitialShowtime();
        if(mInterstitialShowtime == null){
        	mInterstitialShowtime = 1800;
        }
    }
    
    @Override
    public IRentavikAdaptor.AdType getAdType() {
        return mIsFullscreen ? IRentavikAdaptor.AdType.INTERSTITIAL_AD_TYPE : 
                                             IRentavikAdaptor.AdType.BANNER_AD_TYPE;
    }
    
    @Override
    public Intent getIntent() {
        final Context context = getContext();
        final Intent intent = new Intent(context.getApplicationContext(), RentavikFullscreenActivity.class);
        intent.putExtra("imlementationIdKey", ScriptFullscreen.IMPLEMENTATION_ID);
        intent.putExtra("content", mScriptContent);
        intent.putExtra("url", mUrl);
        intent.putExtra("dataToPost", mDataToPost);
        intent.putExtra("interstitialShowtime", mInterstitialShowtime);
        
        // Once the content is cleared, resume no longer reloads it into the WebView.
        mScriptContent = null;
        return intent;
    }
    
    @Override
    public boolean isAllowedToLaunch() {
        // The flag is static, so only one script fullscreen can run at a time, across all
        // instances.
        return !ScriptFullscreen.sIsShowing;
    }
    
    @Override
    public void destroy() {
        super.destroy();
        if (mWebView != null) {
            mWebView.destroy();
        }
        
        mWebView = null;
        // After destroy, getNewAd and the precache calls must not be used, because they
        // dereference mHandler.
        mHandler = null;
        mActivityLauncher = null;

    }
    
    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }
    
    @Override
    public View getNewAd() {
    	// A fullscreen creative returns null and launches after 100 ms. A banner returns its new
    	// WebView at once, before any content has loaded.
    	Message msg = mHandler.obtainMessage();
        View ret = null;
        if(mIsFullscreen) {
        	msg.arg1 = ACTION_HANDLE_INTERSTITIAL;
            mHandler.sendMessageDelayed(msg, 100);
        } else {
            mWebView = createComponent();
            
            msg.arg1 = ACTION_HANDLE_AD;
            mHandler.sendMessageDelayed(msg, 100);
            ret = mWebView;
        }
        return ret;
    }

    @Override
    public void onActivityNotFound(final String adNetwork) {
    	// Undoes beforeLaunch so that a later launch is allowed again.
    	ScriptFullscreen.sIsShowing = false;
    	RentavikScriptAdaptor.sScriptAdaptor = null;
    	
    	super.onActivityNotFound(adNetwork);
    }
    
    @Override
    public boolean supports(final String adTypeCode) {
        // Every ad type code is accepted.
        return true;
    }
    
    @Override
    public void resume() {
        // Reloads local markup only. URL-based banners, and adaptors whose content was already
        // handed to an intent, are skipped.
        if(mWebView != null && mScriptContent != null) {
            mWebView.loadDataWithBaseURL(null, mScriptContent, "text/html", "utf-8", null);
        }
    }
    
    void launchActivity() {
        // The launcher is created once and then reused for later launches.
        if(mActivityLauncher == null) {
            mActivityLauncher = new ActivtyLauncher(this, getContext()).setNetworkName(NETWORK_NAME).setTag(mTag);
        }
        mActivityLauncher.launchActivity();
    }
    
    /**
     * Only the first navigation after each page finishes counts as a click, and its URL becomes
     * mUrl, returned by getOverridenLocationUrl. Every navigation returns true, so the WebView
     * never follows links itself. A page that failed to load does not finish as loaded.
     */
    private class ScriptWebViewClient extends WebViewClient {
        /**
         * Armed by each successful page finish and used up by one navigation.
         */
        private boolean mShouldHandleClick;
        /**
         * Stays true from an error until the next page starts, so onPageFinished skips that page.
         */
        private boolean mFailed;
        
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            RentavikScriptAdaptor.LOG.logDebug(mTag, "onLoadResource: {0}", url);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Reset for each page, so an earlier error does not block a later successful load.
            mFailed = false;
            RentavikScriptAdaptor.LOG.logDebug(mTag, "onPageStarted: {0}", url);
        }
        
        @Override
        public void onReceivedError(final WebView view, final int errorCode, 
                final String description, final String failingUrl) {
            final String m = "Failed to load " + failingUrl + " because of " + description;
            RentavikScriptAdaptor.LOG.logError(mTag, m);
            mFailed = true;
            // The error is reported here, so didLoad is never sent for the same page.
            getAdaptorListener().failedToLoad(NETWORK_NAME, false, m);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            if (mFailed) {
                return;
            }
            mShouldHandleClick = true;
            getAdaptorListener().didLoad(NETWORK_NAME, false);
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(mShouldHandleClick) {
                mShouldHandleClick = false;
                // Stored so that getOverridenLocationUrl returns the clicked destination.
                mUrl = url;
                getAdaptorListener().adWasClicked(NETWORK_NAME, false);
            }
            return true;
        }
    }

	private static final String HTML_WRAPPER = "<html><head><style>html, body {padding: 0; margin: 0; border: 0; text-align: center; background-color: #000000;}</style></head><body>?</body></html>";

}
