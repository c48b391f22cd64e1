/*
 * Wraps an InMobiAdDelegate so that the SDK's completion and failure callbacks pass through
 * AbstractLifecycleAdaptor's success and fail before reaching the wrapped delegate through
 * invokeSuccessImpl and invokeFailImpl. Every targeting query (age, location, keywords, site id,
 * test mode and the rest) is forwarded unchanged, so the wrapped delegate still supplies all
 * request parameters.
 */
package com.rentavik.lib.component.networkcomponent.inmobi;

import android.location.Location;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.inmobi.androidsdk.EducationType;
import com.inmobi.androidsdk.EthnicityType;
import com.inmobi.androidsdk.GenderType;
import com.inmobi.androidsdk.InMobiAdDelegate;
import com.inmobi.androidsdk.impl.InMobiAdView;

import java.util.Date;

/**
 * Class to adopt to callback process for InMobi network
 * So that outer callback can be called in order (as per actual InMobi events)
 * and also make sure that both success and fail will not be called sim
 */
final class InMobiLifecycleAdaptor extends AbstractLifecycleAdaptor<InMobiAdView> implements InMobiAdDelegate {

	/** Original listener to call back */
	private final InMobiAdDelegate mListener;

	/**
	 * The base class receives the given banner name with a fixed suffix appended.
	 */
	InMobiLifecycleAdaptor(final InMobiAdDelegate listener, final String theBanner) {
		super(theBanner + " InmobiLifecycleAdaptor");
		mListener = listener;
	}

	@Override
	public void adRequestCompleted(final InMobiAdView in) {
		// This goes through the base class instead of straight to mListener, so the wrapped
		// delegate learns of the load only through invokeSuccessImpl.
		success(in);
	}

	@Override
	public void adRequestFailed(final InMobiAdView in) {
		// Failure takes the same route through the base class, reaching mListener through
		// invokeFailImpl.
		fail(in);
	}

	/**
	 * This and the other query methods below only delegate, so any value, null included, comes
	 * straight from the wrapped listener.
	 */
	@Override
	public int age() {
		return mListener.age();
	}

	@Override
	public String areaCode() {
		return mListener.areaCode();
	}

	@Override
	public Location currentLocation() {
		return mListener.currentLocation();
	}

	@Override
	public Date dateOfBirth() {
		return mListener.dateOfBirth();
	}

	@Override
	public EducationType education() {
		return mListener.education();
	}

	@Override
	public EthnicityType ethnicity() {
		return mListener.ethnicity();
	}

	@Override
	public GenderType gender() {
		return mListener.gender();
	}

	@Override
	public int income() {
		return mListener.income();
	}

	@Override
	public String interests() {
		return mListener.interests();
	}

	@Override
	protected void invokeFailImpl(final InMobiAdView target,
			final Object... args) {
		mListener.adRequestFailed(target);
	}

	@Override
	protected void invokeSuccessImpl(final InMobiAdView target,
			final Object... args) {
		mListener.adRequestCompleted(target);
	}

	@Override
	public boolean isLocationInquiryAllowed() {
		return mListener.isLocationInquiryAllowed();
	}

	@Override
	public boolean isPublisherProvidingLocation() {
		return mListener.isPublisherProvidingLocation();
	}

	@Override
	public String keywords() {
		return mListener.keywords();
	}

	@Override
	public String postalCode() {
		return mListener.postalCode();
	}

	@Override
	public String searchString() {
		return mListener.searchString();
	}

	@Override
	public String siteId() {
		return mListener.siteId();
	}

	@Override
	public boolean testMode() {
		return mListener.testMode();
	}

}
