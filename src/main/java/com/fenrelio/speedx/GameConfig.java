/*
 * Serializable bag of feature flags and a speed limit, restored from the default preferences: load
 * Base64-decodes the string under __custom_config__ and deserializes it, and a missing key or any
 * caught read failure gives a new instance with every flag false and speedLimit 100.
 */
package com.fenrelio.speedx;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

/**
 * Without a declared serialVersionUID, changing the fields changes the computed one, so older
 * stored configs fail with InvalidClassException, an IOException, and load falls back to defaults.
 */
public final class GameConfig implements Serializable
{
    public boolean soundEnabled;
    public boolean musicEnabled;
    public boolean vibrationEnabled;
    public boolean achievementsEnabled;
    public boolean tutorialShown;
    public boolean hintsEnabled;
    public boolean replayEnabled;
    public boolean networkEnabled;
    public boolean shareEnabled;
    public boolean debugEnabled;
    public boolean cheatsEnabled;

    /**
     * Deserialized instances keep their stored value, since field initializers are skipped when
     * reading.
     */
    public int speedLimit = 100;

    public static GameConfig load(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String base64 = prefs.getString("__custom_config__", null);

        GameConfig config = null;
        if (base64 != null)
        {
            try
            {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64Codec.decode(base64)));
                config = (GameConfig)in.readObject();
            }
            catch (StreamCorruptedException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
        }

        if (null == config) config = new GameConfig();

        return config;
    }
}
