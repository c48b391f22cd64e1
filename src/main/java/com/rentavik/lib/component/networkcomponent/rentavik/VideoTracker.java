/*
 * Reports a video's midpoint and end to tracking URLs through RequestManager.
 * startMiddlepointTracking runs a new thread that reads the player's duration, then checks the
 * position every second until half the duration is reached. It then sends each midpoint URL and
 * cancels itself. pause, resume and cancel only set volatile flags that the loop reads on its next
 * pass. trackVideoEnd is static and called directly on the caller's thread.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.widget.VideoView;

import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.util.LoggerExt;

import java.util.Arrays;

final class VideoTracker {
    
    private static final String TAG = "VideoTracker";
    
    private static final LoggerExt LOG = LoggerExt.getInstance();
    
    /**
     * Polling interval of the tracker loop in milliseconds.
     */
    private static final int SLEEP = 1000;
    
    /**
     * Never cleared once set, so a thread started after cancel exits as soon as its duration probe
     * ends.
     */
    volatile boolean mCancelled;

    /**
     * While true, the tracker loop only sleeps.
     */
    volatile boolean mPaused;
    
    final VideoView mPlayer;
    
    final String[] mMiddleTrackUrl;
    
    private Runnable mTracker;
    
    /**
     * The runnable is built only for a non-empty URL array; without it, startMiddlepointTracking
     * does nothing, but the flags still change.
     */
    VideoTracker(VideoView player, String[] middleTrackUrl) {
        mPlayer = player;        
        mMiddleTrackUrl = middleTrackUrl;
        if (middleTrackUrl != null && middleTrackUrl.length > 0) {
            mTracker = createTrackerRunnable();
        } else {
            LOG.logWarning(TAG, "Track video middle request will not be sent because of the url is null.");
        }
    }
    
   private Runnable createTrackerRunnable() {
        return new Runnable() {
            
            /**
             * Returns the video duration in milliseconds.
             * 
             * @return The duration of the video (in milliseconds).
             *         If the duration is unknown (due to issues in playing video) returns a value <= 0.
             */
            private int getVideoDuration() {
                int duration = -1;
                boolean canRepeat = true; 
                int count = 0; // Count the number of duration obtaining tries
                int errorsCount = 3; // Amount of tries.
                int timeout = 300; // Timeout between attempts.
                while (canRepeat) {
                    sleep(timeout);
                    duration = mPlayer.getDuration();
                    count++;
                    canRepeat = (count < errorsCount) && (duration <= 0);
                }
                return duration;
            }
            
            private void sendRequest(String[] tracks, String endpoint) {
                for (String track : tracks) {
                    RequestManager.makeTrackEventRequest(track, endpoint);
                }
            }
            
            public void run() {
                int currentDuration = 0;
                int progress = 0;                
                int duration = getVideoDuration();                
                LOG.logInfo(TAG, "Video duration: {0}", duration);
                // For a 30000 ms video, progress is 15000. With a duration of 0 or less,
                // currentDuration < duration is false from the start, so the loop only sleeps
                // until cancelled.
                progress = duration / 2;
                while (!mCancelled) {
                    if (!mPaused && currentDuration < duration) {
                        currentDuration = mPlayer.getCurrentPosition();
                        // Positions at or past the duration are not counted as the midpoint.
                        if (currentDuration >= progress && currentDuration < duration) {
                            LOG.logInfo(TAG, "Sending track video middle request...");
                            sendRequest(mMiddleTrackUrl, "VideoTracker TrackMiddle");
                            // Ends this loop, so one tracker sends its midpoint URLs at most once.
                            cancel();
                        } else {
                            sleep(SLEEP);
                        }
                    } else {
                        sleep(SLEEP);
                    }
                } 
            }            
        };
    }
    
    /**
     * A null URL logs the warning instead of sending a request.
     */
    private static void sendRequest(String url, String endpoint, String warningMessage) {
        if (url != null) {
            RequestManager.makeTrackEventRequest(url, endpoint);
        } else {
            LOG.logWarning(TAG, warningMessage);
        }
    }
    
    private void setPaused(boolean paused) {
        if (mTracker != null) {
            LOG.logDebug(TAG, paused ? "Pause video watch thread."
                    : "Unpause video watch thread.");
        }
        mPaused = paused;
    }
    
    /**
     * An interrupt is swallowed and only ends the sleep early; the caller goes on as if the full
     * time had passed.
     */
    static void sleep(int timeout) { //NOPMD
        try {
            Thread.sleep(timeout); 
        } catch (InterruptedException e) {
            // Do nothing
        }
    }
        
    
    /**
     * The array must be non-null; each null entry is skipped with a warning while the others are
     * still sent.
     */
    static void trackVideoEnd(String[] endVideoUrl) {
        for (String url : endVideoUrl) {
            sendRequest(url, "VideoTracker TrackEnd",
                    "Can not send watch-to-the-end track request because of urls are null");
        }
    }    

    void cancel() {
        setPaused(true);
        if (mTracker != null) {
            LOG.logDebug(TAG, "Cancel video watch thread.");
        }
        mCancelled = true;
    }
    
    void pause() {
        setPaused(true);
    }
    
    void resume() {
        setPaused(false);
    }
    
    /**
     * Each call starts a separate thread on the same runnable, named after the midpoint URLs.
     */
    void startMiddlepointTracking() {
        if (mTracker != null) {
            LOG.logDebug(TAG, "Started middle point tracker...");
            Thread thread = new Thread(mTracker);
            thread.setName(Arrays.toString(mMiddleTrackUrl) + " tracker");
            thread.start();
        }
    }   
}
