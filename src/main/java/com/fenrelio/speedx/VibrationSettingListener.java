/*
 * Stores the vibration toggle under its preference key, committing before passing the same value
 * to the activity's postState, so the preference is already written when postState runs.
 */
package com.fenrelio.speedx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class VibrationSettingListener extends GameEventAdapter
{
    private MenuScreen screen;

    VibrationSettingListener(MenuScreen screen)
    {
        super(screen);
        this.screen = screen;
    }

    @Override
    public final void onDone(boolean on)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen.activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(screen.activity.getString(R.string.vibration_pref_key), on);
        editor.commit();

        screen.activity.postState(on);
    }
}
