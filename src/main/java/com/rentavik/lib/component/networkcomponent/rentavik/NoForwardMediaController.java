/*
 * A MediaController that stops the user from skipping ahead in a video. Whatever player it is
 * given is wrapped before the base controller sees it. The wrapper passes each call straight to
 * the real player except two: canSeekForward always reports false, and seekTo only lets through
 * positions earlier than the current one.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.widget.MediaController;

class NoForwardMediaController extends MediaController {
    
    NoForwardMediaController(final Context cx) {
        super(cx);
    }
    
    @Override
    public void setMediaPlayer(@SuppressWarnings("hiding") MediaPlayerControl player) {
        // Wrapping here means the controller's buttons and seek bar all act on the filtering
        // wrapper and never reach the raw player directly.
        super.setMediaPlayer(new PlayerControlWrapper(player));
    }
    
    private static class PlayerControlWrapper implements MediaPlayerControl {
        
        private final MediaPlayerControl mPlayerControl;
        
        PlayerControlWrapper(final MediaPlayerControl controller) {
            mPlayerControl = controller;
        }
        
        @Override
        public boolean canPause() {
            return mPlayerControl.canPause();
        }
        
        @Override
        public boolean canSeekBackward() {
            return mPlayerControl.canSeekBackward();
        }
        
        @Override
        public boolean canSeekForward() {
            // MediaController checks this flag and disables its fast-forward button when it is
            // false.
            return false;
        }
        
        @Override
        public int getAudioSessionId() {
            return mPlayerControl.getAudioSessionId();
        }
        
        @Override
        public int getBufferPercentage() {
            return mPlayerControl.getBufferPercentage();
        }
        
        @Override
        public int getCurrentPosition() {
            return mPlayerControl.getCurrentPosition();
        }
        
        @Override
        public int getDuration() {
            return mPlayerControl.getDuration();
        }
        
        @Override
        public boolean isPlaying() {
            return mPlayerControl.isPlaying();
        }
        
        @Override
        public void pause() {
            mPlayerControl.pause();
        }
        
        @Override
        public void seekTo(int pos) {
            // Only strictly backward seeks pass. At 5000 ms a drag to 3000 ms seeks back, while a
            // target of 5000 ms or more is dropped with no seek at all.
            if(getCurrentPosition() > pos) {
                mPlayerControl.seekTo(pos);
            }
        }
        
        @Override
        public void start() {
            mPlayerControl.start();
        }
    }
}
