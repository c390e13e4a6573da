/*
 * Stores the sound toggle under its preference key and does nothing else; unlike
 * AchievementSettingListener it makes no SoundManager call.
 */
package com.fenrelio.speedx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class SoundSettingListener extends GameEventAdapter
{
    private MenuScreen screen;

    SoundSettingListener(MenuScreen screen)
    {
        super(screen);
        this.screen = screen;
    }

    @Override
    public final void onDone(boolean on)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen.activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(screen.activity.getString(R.string.sound_pref_key), on);
        editor.commit();
    }
}
