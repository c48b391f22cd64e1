package com.rentavik.lib.component.networkcomponent.greystripe;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;

/**
 * Class to adopt to callback process for GS banner network
 * So that outer callback can be called in order (as per actual gs events)
 * and also make sure that both success and fail will not be called sim
 */
final class BannerGsLifecycleAdaptor extends AbstractLifecycleAdaptor<BannerView> implements BannerListener {

	/** Original listener to call back */
	private final BannerListener mListener;

    /**
     * Forwards to listener only through the success()/fail() paths below, never directly from the
     * SDK callbacks.
     */
    BannerGsLifecycleAdaptor(final BannerListener listener, final String theBanner) {
    	super(theBanner + " BannerGsLifecycleAdaptor");
    	mListener = listener;
    }

    @Override
    protected void invokeFailImpl(final BannerView target,
    		final Object... args) {
    	mListener.onFailedToReceiveAd(target);
    }

    @Override
    protected void invokeSuccessImpl(final BannerView target,
    		final Object... args) {
    	mListener.onReceivedAd(target);
    }

	/**
	 * The SDK failure is not passed straight on; it goes through fail(), and mListener hears of it
	 * only via invokeFailImpl.
	 */
	@Override
	public void onFailedToReceiveAd(final BannerView target) {
		fail(target);
	}

	/**
	 * Same for success: mListener.onReceivedAd is reached only from invokeSuccessImpl.
	 */
	@Override
	public void onReceivedAd(final BannerView target) {
		success(target);
	}

}
