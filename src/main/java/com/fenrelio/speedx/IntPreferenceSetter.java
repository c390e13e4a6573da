/*
 * Parses the result value as an int and stores it in the default shared preferences under the
 * config_speed key; the result id is not used.
 */
package com.fenrelio.speedx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class IntPreferenceSetter extends GameEventAdapter {
    
    private MenuScreen screen;
    
    IntPreferenceSetter(MenuScreen screen) {
        super(screen);
        this.screen = screen;
    }
    
    @Override
    public void onResult(int id, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(screen.activity).edit();
        // Integer.parseInt throws NumberFormatException for a null or non-numeric value, before
        // anything is written.
        editor.putInt(screen.activity.getString(R.string.config_speed),
                  Integer.parseInt(value));
        editor.commit();
    }
    
}
