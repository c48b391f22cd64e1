/*
 * Gives the library's adaptors shared state: a context and tag from the constructor, a response
 * and listener from checkParameters, and a volatile destroyed flag. checkParameters must succeed
 * before getAdaptorListener, getFullResponse or getResponseData is used, since those fields stay
 * null until then. As an IActivityLauncherSource, it turns a missing fullscreen activity into a
 * load failure for the listener.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.view.ViewGroup;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.LoggerExt;

import java.util.Map;

/**
 * Base of the library's own adaptors: holds the context, the response and the listener that
 * checkParameters takes from the parameters, and starts the adaptor's fullscreen activity.
 */
abstract class AbstractRentavikAdaptor implements IRentavikAdaptor, IActivityLauncherSource {

    static final LoggerExt LOG = LoggerExt.getInstance();

    /** Parameter keys: the ResponseBean to show and the IRentavikAdaptorListener to tell. */
    static final String RESPONSE_KEY = "response";
    static final String LISTENER_KEY = "listener";

    /** Banners take the full width and their content's height. */
    private static final LayoutParamsResolver BANNER_LAYOUT = new LayoutParamsResolver() {
        // FILL_PARENT is the same value as MATCH_PARENT.
        public ViewGroup.LayoutParams resolveParameters() {
            return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    };

    protected String mTag;

    private final Context mContext;

    private ResponseBean mResponse;

    private IRentavikAdaptorListener mAdaptorListener;

    /**
     * Volatile so a destroy on one thread is seen by isDestroyed on another.
     */
    private volatile boolean mIsDestroyed;

    AbstractRentavikAdaptor(final Context cx, final String tag) {
        mContext = cx;
        mTag = tag;
    }

    /** Gives a new LayoutParams object on each call. */
    interface LayoutParamsResolver {
        ViewGroup.LayoutParams resolveParameters();
    }

    /**
     * Turns a null into an IllegalArgumentException carrying the given message.
     */
    static void checkNotNull(final Object value, final String message) throws IllegalArgumentException {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Checks both entries before storing either, so a failed check leaves the earlier response and
     * listener as they were. A response that is not a ResponseBean, or whose getData is null,
     * fails first; a missing or wrongly typed listener fails next. Either way the exception
     * message names the key.
     */
    protected void checkParameters(@SuppressWarnings("rawtypes") final Map params)
        throws IllegalArgumentException {
        final Object response = params.get(RESPONSE_KEY);
        final Object listener = params.get(LISTENER_KEY);
        if (!(response instanceof ResponseBean) || ((ResponseBean) response).getData() == null) {
            throw new IllegalArgumentException("No response data under \"" + RESPONSE_KEY + "\"");
        }
        if (!(listener instanceof IRentavikAdaptorListener)) {
            throw new IllegalArgumentException("No listener under \"" + LISTENER_KEY + "\"");
        }
        mResponse = (ResponseBean) response;
        mAdaptorListener = (IRentavikAdaptorListener) listener;
    }

    Context getContext() {
        return mContext;
    }

    public IRentavikAdaptorListener getAdaptorListener() {
        return mAdaptorListener;
    }

    ResponseBean getFullResponse() {
        return mResponse;
    }

    /**
     * Throws NullPointerException if checkParameters has not stored a response yet.
     */
    ResponseBean.Data getResponseData() {
        return mResponse.getData();
    }

    /**
     * Subclasses may override this to lay their view out another way; the default gives the banner
     * layout.
     */
    LayoutParamsResolver getLayoutParamsResolver() {
        return BANNER_LAYOUT;
    }

    /** The URL a click leads to, where the ad's own page changed it; null otherwise. */
    protected String getOverridenLocationUrl() {
        return null;
    }

    /** The fullscreen activity is not declared: the ad failed. */
    public void onActivityNotFound(final String adNetwork) {
        // Reported with isPrecache true, through the listener that checkParameters stored.
        getAdaptorListener().failedToLoad(adNetwork, true, "Fullscreen activity not found");
    }

    boolean isDestroyed() {
        return mIsDestroyed;
    }

    public void destroy() {
        mIsDestroyed = true;
    }

    public void resume() {
    }
}
