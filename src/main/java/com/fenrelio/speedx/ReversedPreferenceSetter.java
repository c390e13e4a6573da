/*
 * Stores the reversed flag in the default shared preferences from a menu result; the result id is
 * not used.
 */
package com.fenrelio.speedx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class ReversedPreferenceSetter extends GameEventAdapter {
    
    private MenuScreen screen;
    
    ReversedPreferenceSetter(MenuScreen screen) {
        super(screen);
        this.screen = screen;
    }
    
    @Override
    public void onResult(int id, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(screen.activity).edit();
        editor.putBoolean(screen.activity.getString(R.string.config_reversed),
                  "reversed".equals(value));
        editor.commit();
    }
    
}
