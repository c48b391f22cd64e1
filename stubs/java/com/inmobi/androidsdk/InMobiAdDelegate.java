package com.inmobi.androidsdk;

import android.location.Location;

import com.inmobi.androidsdk.impl.InMobiAdView;

import java.util.Date;

/**
 * Stand-in for the InMobi SDK's delegate (the SDK is not served by a registry): the request
 * outcomes and targeting values that the SDK asks its publisher for.
 */
public interface InMobiAdDelegate {
    void adRequestCompleted(InMobiAdView adView);

    void adRequestFailed(InMobiAdView adView);

    int age();

    String areaCode();

    Location currentLocation();

    Date dateOfBirth();

    EducationType education();

    EthnicityType ethnicity();

    GenderType gender();

    int income();

    String interests();

    boolean isLocationInquiryAllowed();

    boolean isPublisherProvidingLocation();

    String keywords();

    String postalCode();

    String searchString();

    String siteId();

    boolean testMode();
}
