/*
 * Keeps one view's placement state in memory (publisher and zone ids, two refresh intervals, a
 * paused flag and the last response) and mirrors it into a private SharedPreferences file named
 * after the view id. Each setter updates its field, stages the value on one shared editor and
 * marks the state dirty; saveState commits only when dirty, and restoreState reads everything
 * back, using null, 0 or false for missing keys. The last response is stored separately through
 * ResponseSaver on every commit.
 */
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

  private static final String PAUSED_KEY = "paused_key";
  private static final String PUB_KEY = "pub_key";
  private static final String REFRESH_INTERVAL_KEY = "refresh_interval_key";
  private static final String SS_REFRESH_INTERVAL_KEY = "ss_refresh_interval_key";
  private static final String TAG = "Preferences";
  private static final String ZONE_KEY = "zone_key";

  private static final LoggerExt LOG = LoggerExt.getInstance();

  /**
   * The editor is created once and reused, so puts from separate setters accumulate until the next
   * commit.
   */
  private final SharedPreferences mPrefs;
  private final SharedPreferences.Editor mPrefsEditor;
  private final String mId;
  /**
   * Set by every preference setter and cleared only by a successful commit.
   */
  private boolean mIsDirty;
  private boolean mIsPaused;
  private ResponseBean mLastResponse;
  private String mPublisherId;
  private int mRefreshInterval;
  private int mServerSideRefreshInterval;
  private String mZoneId;
  private ResponseSaver mResponseSaver;

  RentavikStatePrefsImpl(String id, Context context) {
    mId = id;
    // Uses the application context so the preferences do not keep the caller's context; the file
    // name is the view id, giving each view its own store.
    mPrefs = context.getApplicationContext().getSharedPreferences(id, Context.MODE_PRIVATE);
    mPrefsEditor = mPrefs.edit();
    mResponseSaver = new ResponseSaver(context, id);
  }

  private void executeCommit() {
    // commit returns false on failure, which leaves mIsDirty true so the next saveState retries
    // the staged writes.
    mIsDirty = !mPrefsEditor.commit();
    if (mIsDirty) {
      LOG.logInfo(TAG, "Failed to save state of ''{0}'' Rentavik view", mId);
    }
    // Runs whether or not the preference commit succeeded.
    mResponseSaver.saveLastResponse(mLastResponse);
  }

  private boolean isValidState() {
    // Both ids must be present; restoreState only logs when this fails and still keeps whatever
    // values it read.
    return mPublisherId != null && mZoneId != null;
  }

  @Override
  public void clearState() {
    LOG.logDebug(TAG, "Cleared all preferences for ''{0}'' Rentavik view", mId);
    // Only the stored file is emptied; the in-memory fields keep their values until the next
    // restoreState. Commits regardless of mIsDirty, and executeCommit saves the current last
    // response again.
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
    mPublisherId = mPrefs.getString(PUB_KEY, null);
    mZoneId = mPrefs.getString(ZONE_KEY, null);
    mRefreshInterval = mPrefs.getInt(REFRESH_INTERVAL_KEY, 0);
    mIsPaused = mPrefs.getBoolean(PAUSED_KEY, false);
    mLastResponse = mResponseSaver.loadLastResponse();
    mServerSideRefreshInterval = mPrefs.getInt(SS_REFRESH_INTERVAL_KEY, 0);
    if (!isValidState()) {
      LOG.logInfo(TAG, "No saved preferences for rentavik view with id ''{0}''.", mId);
    }
    if (mLastResponse != null) {
      LOG.logDebug(TAG, "Loaded last response for ''{0}'':  ''{1}''.", mId,
          Utils.toJson(mLastResponse));
    }
  }

  @Override
  public void saveState() {
    if (mIsDirty) {
      executeCommit();
    }
  }

  @Override
  public void setLastResponseBean(ResponseBean response) {
    // Does not set mIsDirty, so the new response reaches ResponseSaver only when a later saveState
    // follows some setter's change, or on clearState.
    mLastResponse = response;
  }

  @Override
  public void setPaused(boolean paused) {
    mIsPaused = paused;
    mIsDirty = true;
    mPrefsEditor.putBoolean(PAUSED_KEY, paused);
  }

  @Override
  public void setPublisherId(String publisherId) {
    mPublisherId = publisherId;
    mIsDirty = true;
    mPrefsEditor.putString(PUB_KEY, publisherId);
  }

  @Override
  public void setRefreshInterval(int interval) {
    mRefreshInterval = interval;
    mIsDirty = true;
    mPrefsEditor.putInt(REFRESH_INTERVAL_KEY, interval);
  }

  @Override
  public void setServerSideRefreshInterval(int interval) {
    mServerSideRefreshInterval = interval;
    mIsDirty = true;
    mPrefsEditor.putInt(SS_REFRESH_INTERVAL_KEY, interval);
  }

  @Override
  public void setZoneId(String zoneId) {
    mZoneId = zoneId;
    mIsDirty = true;
    mPrefsEditor.putString(ZONE_KEY, zoneId);
  }
}
