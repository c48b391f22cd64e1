package com.rentavik.lib.component.networkcomponent.greystripe;

import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;

/**
 * Class to adopt to callback process for GS interstitial network
 * So that outer callback can be called in order (as per actual gs events)
 * and also make sure that both success and fail will not be called sim
 */
final class InterstitalGsLifecycleAdaptor extends AbstractLifecycleAdaptor<Void> {

	/** Original listener to call back */
	private final IRentavikAdaptorListener mListener;

    InterstitalGsLifecycleAdaptor(final IRentavikAdaptorListener listener, final String theBanner) {
    	super(theBanner + " GrayInterstitalLifecycleAdaptor");
    	mListener = listener;
    }

    /**
     * The Void target is ignored; the listener only gets the fixed network name and message.
     */
    @Override
    protected void invokeFailImpl(final Void view, final Object... args) {
    	mListener.failedToLoad("greystripe",
    			true, "Not ready yet.");
    }

    /**
     * Like failure, success never looks at its arguments.
     */
    @Override
    protected void invokeSuccessImpl(final Void view,
    		final Object... args) {
    	mListener.didLoad("greystripe",
    			true);
    }

}
