/*
 * Turns the activity's background music on or off and records the choice in musicEnabled; when
 * there is no player nothing happens, not even the flag update.
 */
package com.fenrelio.speedx;

import java.io.IOException;

final class MusicPlaybackRunnable implements Runnable {
    
    private GameActivity activity;
    private boolean playing;
    
    MusicPlaybackRunnable(GameActivity a, boolean enabled) {
        activity = a;
        playing = enabled;
    }
    
    @Override
    public void run() {
        if (activity.music != null) {
            activity.musicEnabled = playing;
            
            if (activity.musicEnabled) {
                // Rewinds first, so enabling always restarts the track from the beginning.
                activity.music.seekTo(0);
                activity.music.start();
            } else {
                activity.music.stop();
                try {
                    // A stopped MediaPlayer must be prepared again before start can be called, so
                    // the next enable can play; failures here are only printed.
                    activity.music.prepare();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
}
