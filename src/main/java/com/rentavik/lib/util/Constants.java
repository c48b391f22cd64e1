/*
 * Holds shared constants: fixed keys and message texts, plus host names, endpoint URIs, the SDK
 * version, a debug flag and a timeout that are read from ProjectProperties. The property lookups
 * run once, when the class is first initialized, and the values then stay fixed for the life of
 * the loaded class.
 */
package com.rentavik.lib.util;

public final class Constants {

    /**
     * The four RENTAVIK_ keys are literal strings, not property lookups.
     */
    public static final String RENTAVIK_IMAGE = "rentavikImage";

    public static final String RENTAVIK_SCRIPT = "rentavikScript";

    public static final String RENTAVIK_TEXT = "rentavikText";

    public static final String RENTAVIK_VIDEO = "rentavikVideo";

    /**
     * Static initializers run in declaration order on first use of Constants; an exception thrown
     * by any lookup surfaces as ExceptionInInitializerError and leaves the class unusable.
     */
    public static final String CURRENCY_SERVER_LIST = ProjectProperties.getString("connect.serverList");

    public static final String CURRENCY_PRIMARY_HOST = ProjectProperties.getString("currency.host");

    public static final String CURRENCY_SECONDARY_HOST1 = ProjectProperties.getString("currency.host1");
    
    public static final String CURRENCY_SECONDARY_HOST2 = ProjectProperties.getString("currency.host2");
    
    public static final String CURRENCY_SECONDARY_HOST3 = ProjectProperties.getString("currency.host3");

    public static final String CURRENCY_SECURED_POINT = ProjectProperties.getString("currency.encrypted.point");

    /**
     * A fixed message prefix rather than a property lookup.
     */
    public static final String DEFAULT_VIEW_ID = "Automatic ad fetching is off with ";

    public static final String PRIMARY_HOST = ProjectProperties.getString("connect.singleAdHost");

    public static final String SECONDARY_HOST1 = ProjectProperties.getString("connect.singleAdHost1");
    
    public static final String SECONDARY_HOST2 = ProjectProperties.getString("connect.singleAdHost2");
    
    public static final String SECONDARY_HOST3 = ProjectProperties.getString("connect.singleAdHost3");
    
    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case; any other text, or
     * null, gives false.
     */
    public static final boolean IS_DEBUG_MODE = Boolean.parseBoolean(ProjectProperties.getString("isDebug"));
    
    /** Single Track URI */    
    public static final String SINGLE_TRACK_URI = ProjectProperties.getString("connect.singleTrackUri");
    
    /** Single Track CLICK URI */    
    public static final String SINGLE_TRACK_CLICK_URI = ProjectProperties.getString("connect.singleTrackClickUri");    
    
    /** Single Ad URI */    
    public static final String SINGLE_AD_URI = ProjectProperties.getString("connect.singleAdUri");
    
    /** Single Download Track URI */    
    public static final String SINGLE_DOWNLOAD_TRACK_URI = ProjectProperties.getString("connect.singleDownloadTrackUri");
    
	/** SDK Version */
	public static final String SDK_VERSION = ProjectProperties.getString("sdk.version");
	
    
    /** AdServer URI */    
    public static final String AD_SERVER_URI = ProjectProperties.getString("connect.adServerList");

    /** Global adaptor timeout */    
    public static final String GLOBAL_ADAPTOR_TIMEOUT = ProjectProperties.getString("globalAdaptorTimeout");

    public static final String TYPE_KEY = "RequestListener";

    /**
     * Also a message prefix; the trailing space lets callers append the URL directly.
     */
    public static final String YES = "URL is not a GMSG and can't handle URL: ";

    /**
     * Private so the class is never instantiated; only its static fields are used.
     */
    private Constants() {
    }
}
