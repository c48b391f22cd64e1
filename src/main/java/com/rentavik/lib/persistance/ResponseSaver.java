/*
 * Stores one response per id in a private preferences file named after the id plus "_response", so
 * id "banner" gives "banner_response". saveLastResponse writes JSON through Utils.toJson and
 * loadLastResponse reads it back with Gson, so the two must agree on the format.
 */
package com.rentavik.lib.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.Utils;

/**
 * Keeps the last response of one view, as JSON, across restarts.
 */
final class ResponseSaver {

    private static final String LAST_RESPONSE_KEY = "last_response";

    private final SharedPreferences mPrefs;

    ResponseSaver(Context context, String id) {
        mPrefs = context.getApplicationContext().getSharedPreferences(id + "_response", Context.MODE_PRIVATE);
    }

    /** Saving null forgets the response. */
    void saveLastResponse(ResponseBean response) {
        SharedPreferences.Editor editor = mPrefs.edit();
        if (response == null) {
            editor.remove(LAST_RESPONSE_KEY);
        } else {
            editor.putString(LAST_RESPONSE_KEY, Utils.toJson(response));
        }
        // commit writes synchronously, so the value is stored by the time this returns.
        editor.commit();
    }

    ResponseBean loadLastResponse() {
        String json = mPrefs.getString(LAST_RESPONSE_KEY, null);
        // Returns null when nothing is saved.
        return json == null ? null : new Gson().fromJson(json, ResponseBean.class);
    }
}
