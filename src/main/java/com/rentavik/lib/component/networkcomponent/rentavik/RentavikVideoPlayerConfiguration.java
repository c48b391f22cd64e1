/*
 * Static, synchronized registry that hands VideoPlayerParams to the player, keyed by the video URL
 * or cache path. Setting an existing key replaces its entry, and entries stay until they are
 * removed.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import java.util.HashMap;
import java.util.Map;

final class RentavikVideoPlayerConfiguration {

    private static final Map PLAYER_PARAMS_MAP = new HashMap(10);
    
    static VideoPlayerParams getVideoPlayerParams(String video) {
        synchronized(PLAYER_PARAMS_MAP) {
            return (VideoPlayerParams)PLAYER_PARAMS_MAP.get(video);
        }
    }
    
    static void removeVideoPlayerParams(String video) {
        synchronized(PLAYER_PARAMS_MAP) {
            PLAYER_PARAMS_MAP.remove(video);
        }
    }
    
    static void setVideoPlayerParams(String video, VideoPlayerParams params) {
        synchronized(PLAYER_PARAMS_MAP) {
            PLAYER_PARAMS_MAP.put(video, params);
        }
    }
    
}
