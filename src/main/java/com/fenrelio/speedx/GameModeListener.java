package com.fenrelio.speedx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Value 0 is stored as true and any other value as false, then the config-later toast is shown.
 */
final class GameModeListener extends GameEventAdapter
{
    private MenuScreen screen;

    GameModeListener(MenuScreen screen)
    {
        super(screen);
        this.screen = screen;
    }

    @Override
    public final void onResult(int value, String message)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen.activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(screen.activity.getString(R.string.mode_pref_key), value == 0);
        editor.commit();

        screen.activity.showConfigLaterToast();
    }
}
