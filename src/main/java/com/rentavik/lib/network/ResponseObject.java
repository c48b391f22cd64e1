/*
 * Wraps the top-level JSON object's map and hands back that same map, without copying it.
 */
package com.rentavik.lib.network;

import java.util.Map;

/**
 * A parsed JSON response body: the top-level object as a map.
 */
public class ResponseObject {

    private final Map<String, Object> mMap;

    public ResponseObject(Map<String, Object> map) {
        mMap = map;
    }

    public Map<String, Object> getMap() {
        return mMap;
    }
}
