/*
 * Persists the status passed to onDone as a boolean in the default shared preferences, under the
 * key named by the config_save_failed string resource.
 */
package com.fenrelio.speedx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class BooleanPreferenceSetter extends GameEventAdapter {
    
    private MenuScreen screen;
    
    BooleanPreferenceSetter(MenuScreen screen) {
        super(screen);
        this.screen = screen;
    }
    
    @Override
    public void onDone(boolean status) {
        // commit blocks until the value is written, so it is stored before onDone returns.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(screen.activity).edit();
        editor.putBoolean(screen.activity.getString(R.string.config_save_failed), status);
        editor.commit();
    }
}
