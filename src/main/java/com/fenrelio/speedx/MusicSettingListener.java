/*
 * Stores the music toggle under its preference key; turning it on also calls showNotice, while
 * turning it off only saves the value.
 */
package com.fenrelio.speedx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class MusicSettingListener extends GameEventAdapter
{
    private MenuScreen screen;

    MusicSettingListener(MenuScreen screen)
    {
        super(screen);
        this.screen = screen;
    }

    @Override
    public final void onDone(boolean on)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen.activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(screen.activity.getString(R.string.music_pref_key), on);
        editor.commit();

        if (on) screen.activity.showNotice();
    }
}
