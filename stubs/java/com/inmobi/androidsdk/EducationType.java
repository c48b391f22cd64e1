package com.inmobi.androidsdk;

/**
 * Stand-in for the InMobi SDK's targeting type of that name (the SDK is not served by a registry):
 * no values, as no caller names one.
 */
public enum EducationType {
}
