package com.fenrelio.speedx;

/**
 * The renderer's music switch: both calls reach the activity's player through MusicPlaybackRunnable
 * on the UI thread; play() restarts the music only while it is switched on.
 */
final class Music implements Runnable {

    private GameActivity activity;

    Music(GameActivity activity) {
        this.activity = activity;
    }

    void play() {
        activity.runOnUiThread(this);
    }

    void stop() {
        activity.runOnUiThread(new MusicPlaybackRunnable(activity, false));
    }

    @Override
    public void run() {
        if (activity.musicEnabled)
            new MusicPlaybackRunnable(activity, true).run();
    }

}
