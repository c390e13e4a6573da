/*
 * Handles the menu toggle's onDone result: the new state is stored under the achievement
 * preference key and then also passed to the shared SoundManager instance, so this toggle switches
 * sound on or off as well.
 */
package com.fenrelio.speedx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenrelio.speedx.util.SoundManager;

final class AchievementSettingListener extends GameEventAdapter
{
    private MenuScreen screen;

    AchievementSettingListener(MenuScreen screen)
    {
        super(screen);
        this.screen = screen;
    }

    @Override
    public final void onDone(boolean on)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen.activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(screen.activity.getString(R.string.achievement_pref_key), on);
        editor.commit();

        SoundManager.getInstance().setEnabled(on);
    }
}
