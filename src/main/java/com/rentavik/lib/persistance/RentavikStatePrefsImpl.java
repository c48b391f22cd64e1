package com.rentavik.lib.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

/**
 * View preferences manager. Store all restored from {@link ResponseBean} placement attributes
 */
final class RentavikStatePrefsImpl implements IRentavikState {

  private static final String PAUSED_KEY = "maps.google.com";
  private static final String PUB_KEY = "network";
  private static final String REFRESH_INTERVAL_KEY = "notifyListeners";
  private static final String SS_REFRESH_INTERVAL_KEY = "sendMessageDelayed";
  private static final String TAG = "NUMBER_TYPE_ADAPTER";
  private static final String ZONE_KEY = "startMiddlepointTracking";

  private static final LoggerExt LOG = LoggerExt.getInstance();

  private final SharedPreferences mPrefs;
  private final SharedPreferences.Editor mPrefsEditor;
  private final String mId;
  private boolean mIsDirty;
  private boolean mIsPaused;
  private ResponseBean mLastResponse;
  private String mPublisherId;
  private int mRefreshInterval;
  private int mServerSideRefreshInterval;
  private String mZoneId;
  private ResponseSaver mResponseSaver;

  /**
   * The preferences file is named by the view id, so each view keeps separate state. One editor is
   * created here and reused for every change.
   */
  RentavikStatePrefsImpl(String id, Context context) {
    mId = id;
    mPrefs = context.getApplicationContext().getSharedPreferences(id, Context.MODE_PRIVATE);
    mPrefsEditor = mPrefs.edit();
    mResponseSaver = new ResponseSaver(context, id);
  }

  /**
   * commit returns false on failure, and the state then stays dirty so the next saveState retries.
   * The last response is saved on every call, whatever the commit result.
   */
  private void executeCommit() {
    mIsDirty = !mPrefsEditor.commit();
    if (mIsDirty) {
      LOG.logInfo("Preferences", "Failed to save state of ''{0}'' Rentavik view", mId);
    }
    mResponseSaver.saveLastResponse(mLastResponse);
  }

  /**
   * State counts as restored only when both the publisher id and the zone id were found.
   */
  private boolean isValidState() {
    return mPublisherId != null && mZoneId != null;
  }

  /**
   * Only the stored values are cleared; the in-memory fields keep their values until restoreState
   * runs. Android applies clear before any puts still pending in the shared editor, so those puts
   * survive this commit.
   */
  @Override
  public void clearState() {
    LOG.logDebug("Preferences", "Cleared all preferences for ''{0}'' Rentavik view", mId);
    mPrefsEditor.clear();
    executeCommit();
  }

  @Override
  public ResponseBean getLastResponseBean() {
    return mLastResponse;
  }

  @Override
  public String getPublisherId() {
    return mPublisherId;
  }

  @Override
  public int getRefreshInterval() {
    return mRefreshInterval;
  }

  @Override
  public int getServerSideRefreshInterval() {
    return mServerSideRefreshInterval;
  }

  @Override
  public String getZoneId() {
    return mZoneId;
  }

  @Override
  public boolean isPaused() {
    return mIsPaused;
  }

  @Override
  public void restoreState() {
    // Missing keys give null ids, an interval of 0 and a state that is not paused.
    mPublisherId = mPrefs.getString("pub_key", null);
    mZoneId = mPrefs.getString("zone_key", null);
    mRefreshInterval = mPrefs.getInt("refresh_interval_key", 0);
    mIsPaused = mPrefs.getBoolean("paused_key", false);
    mLastResponse = mResponseSaver.loadLastResponse();
    mServerSideRefreshInterval = mPrefs.getInt("ss_refresh_interval_key", 0);
    if (!isValidState()) {
      LOG.logInfo("Preferences", "No saved preferences for rentavik view with id ''{0}''.", mId);
    }
    if (mLastResponse != null) {
      LOG.logDebug("Preferences", "Loaded last response for ''{0}'':  ''{1}''.", mId,
          Utils.toJson(mLastResponse));
    }
  }

  /**
   * Nothing reaches storage until this method or clearState runs. Setting only the last response
   * does not mark state dirty.
   */
  @Override
  public void saveState() {
    if (mIsDirty) {
      executeCommit();
    }
  }

  @Override
  public void setLastResponseBean(ResponseBean response) {
    mLastResponse = response;
  }

  /**
   * Each setter updates memory, marks state dirty and queues the value in the editor. Storage is
   * written later by saveState.
   */
  @Override
  public void setPaused(boolean paused) {
    mIsPaused = paused;
    mIsDirty = true;
    mPrefsEditor.putBoolean("paused_key", paused);
  }

  @Override
  public void setPublisherId(String publisherId) {
    mPublisherId = publisherId;
    mIsDirty = true;
    mPrefsEditor.putString("pub_key", publisherId);
  }

  @Override
  public void setRefreshInterval(int interval) {
    mRefreshInterval = interval;
    mIsDirty = true;
    mPrefsEditor.putInt("refresh_interval_key", interval);
  }

  @Override
  public void setServerSideRefreshInterval(int interval) {
    mServerSideRefreshInterval = interval;
    mIsDirty = true;
    mPrefsEditor.putInt("ss_refresh_interval_key", interval);
  }

  @Override
  public void setZoneId(String zoneId) {
    mZoneId = zoneId;
    mIsDirty = true;
    mPrefsEditor.putString("zone_key", zoneId);
  }
}
