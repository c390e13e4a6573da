/*
 * Keeps one shared SoundPool and maps each raw resource id to the sound id its load returned. The
 * play method looks that id up, so it plays only after loadSound, and only while enabled.
 */
package com.fenrelio.speedx.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays short sounds through one SoundPool, keyed by their raw resource ids.
 */
public final class SoundManager {
    private static final SoundManager instance = new SoundManager();

    private final SoundPool pool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
    private final ConcurrentHashMap<Integer, Integer> sounds = new ConcurrentHashMap<Integer, Integer>();
    /**
     * Volatile so a change made by setEnabled on one thread is seen by play on another.
     */
    private volatile boolean enabled = true;

    public static SoundManager getInstance() {
        return instance;
    }

    public final void loadSound(Context context, int resourceId) {
        // Loading the same resource again replaces its mapping with the newly returned sound id.
        sounds.put(resourceId, pool.load(context, resourceId, 1));
    }

    /**
     * Does nothing while disabled or for a sound not loaded.
     */
    public final void play(int resourceId, float leftVolume, float rightVolume) {
        Integer sound = sounds.get(resourceId);
        if (enabled && sound != null)
            pool.play(sound, leftVolume, rightVolume, 1, 0, 1f);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
