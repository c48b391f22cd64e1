/*
 * Declares getters and setters for an ad view's publisher and zone ids, client and server-side
 * refresh intervals, pause flag and last response, plus saveState, restoreState and clearState.
 */
package com.rentavik.lib.persistance;

import com.rentavik.lib.network.beans.ResponseBean;

/**
 * The saved state of one ad view: its placement attributes and the last response it got.
 */
public interface IRentavikState {
    void clearState();

    ResponseBean getLastResponseBean();

    String getPublisherId();

    int getRefreshInterval();

    int getServerSideRefreshInterval();

    String getZoneId();

    boolean isPaused();

    void restoreState();

    void saveState();

    void setLastResponseBean(ResponseBean response);

    void setPaused(boolean paused);

    void setPublisherId(String publisherId);

    void setRefreshInterval(int interval);

    void setServerSideRefreshInterval(int interval);

    void setZoneId(String zoneId);
}
