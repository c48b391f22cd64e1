/*
 * Round-trips RentavikStatePrefsImpl through the app's preferences. Setters change only the
 * object, saveState writes its values, a new object for the same view id reads them back in
 * restoreState, and clearState resets them. restored always builds that new object, so each check
 * sees what was stored, not what is in memory.
 */
package com.rentavik.lib.persistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.rentavik.lib.network.beans.ResponseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StateTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private RentavikStatePrefsImpl restored() {
        RentavikStatePrefsImpl state = new RentavikStatePrefsImpl("view1", mContext);
        state.restoreState();
        return state;
    }

    @Test
    public void stateIsSavedRestoredAndCleared() {
        RentavikStatePrefsImpl state = new RentavikStatePrefsImpl("view1", mContext);
        state.setPublisherId("pub");
        state.setZoneId("zone");
        state.setRefreshInterval(30);
        state.setServerSideRefreshInterval(60);
        state.setPaused(true);
        state.setLastResponseBean(new Gson().fromJson("{offer:1, data:{url:'http://localhost/ad'}}", ResponseBean.class));
        // Nothing is stored for view1 before saveState, so a restored copy has a null publisher
        // id.
        assertNull(restored().getPublisherId());
        state.saveState();

        RentavikStatePrefsImpl again = restored();
        assertEquals("pub", again.getPublisherId());
        assertEquals("zone", again.getZoneId());
        assertEquals(30, again.getRefreshInterval());
        assertEquals(60, again.getServerSideRefreshInterval());
        assertTrue(again.isPaused());
        assertEquals("http://localhost/ad", again.getLastResponseBean().getData().getUrl());

        again.clearState();
        RentavikStatePrefsImpl cleared = restored();
        assertNull(cleared.getPublisherId());
        assertNull(cleared.getZoneId());
        // After a clear, ints read back as 0 and flags as false.
        assertEquals(0, cleared.getRefreshInterval());
        assertFalse(cleared.isPaused());
        // The last response outlives a clear: it is saved again on every commit.
        assertEquals(1, cleared.getLastResponseBean().getOffer().intValue());
    }
}
