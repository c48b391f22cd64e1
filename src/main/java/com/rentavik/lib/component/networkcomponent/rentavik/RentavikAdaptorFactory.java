/*
 * Call initialize before createAdaptor, since it stores the context and tag that every adaptor
 * gets. createAdaptor picks the adaptor class from the response, then lets the adaptor's
 * checkParameters validate the map, so a bad map throws instead of returning an adaptor. destroy
 * drops the context.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.IAdaptorFactory;
import com.rentavik.lib.network.beans.CreativeDataType;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.Utils;

import java.util.Map;

/**
 * Makes the library's own adaptors: a video adaptor for a video response, a script adaptor for any
 * other. initialize takes a Context under "context" and an optional log tag under "tag";
 * createAdaptor a ResponseBean under "response" and an IRentavikAdaptorListener under "listener".
 */
public final class RentavikAdaptorFactory implements IAdaptorFactory {

    public static final String CONTEXT_KEY = "context";
    public static final String TAG_KEY = "tag";
    /**
     * Aliased to the adaptor's keys, so the factory and checkParameters always read the same
     * entries.
     */
    public static final String RESPONSE_KEY = AbstractRentavikAdaptor.RESPONSE_KEY;
    public static final String LISTENER_KEY = AbstractRentavikAdaptor.LISTENER_KEY;

    private Context mContext;
    private String mTag;

    public void initialize(@SuppressWarnings("rawtypes") final Map params) throws IllegalArgumentException {
        // A null map counts as a missing context.
        final Object context = params == null ? null : params.get(CONTEXT_KEY);
        if (!(context instanceof Context)) {
            throw new IllegalArgumentException("A Context is needed under \"" + CONTEXT_KEY + "\"");
        }
        mContext = (Context) context;
        // A missing tag becomes the text "null" through String.valueOf.
        mTag = String.valueOf(params.get(TAG_KEY));
    }

    public IRentavikAdaptor createAdaptor(@SuppressWarnings("rawtypes") final Map params) {
        final Object response = params.get(RESPONSE_KEY);
        // Anything other than a ResponseBean with data whose type code maps to
        // CreativeDataType.Video picks the script adaptor; a bad response then still fails in
        // checkParameters.
        final boolean isVideo = response instanceof ResponseBean && ((ResponseBean) response).getData() != null
                && Utils.getDataTypeByCode(((ResponseBean) response).getData().getDataType()) == CreativeDataType.Video;
        final AbstractRentavikAdaptor adaptor = isVideo ? new RentavikVideoAdaptor(mContext, mTag)
                : new RentavikScriptAdaptor(mContext, mTag);
        adaptor.checkParameters(params);
        return adaptor;
    }

    public void destroy() {
        mContext = null;
    }
}
