package com.rentavik.lib.debugging;

import java.util.Map;

/**
 * Helper interface responsible for bridging debugging data from protected sdk to public sdk;
 * 
 *
 */
public interface IDebugBridge {

    /**
     * Called for parsing view/request parameters to mapping
     * @param params request parameters
     * @return parsed mapping, <code>null</code> if no mapping parsed
     */
    Mapping getMapping(Map params);

    void onShowActivity();

    void onHideActivity();

    void destroy();

    void setViewId(String viewId);

    void setPubId(String pubId);

    void setZoneId(String zoneId);

    boolean isLoggingOverridden();

    String getServer();

}
