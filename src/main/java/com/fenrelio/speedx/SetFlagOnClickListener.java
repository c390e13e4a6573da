/*
 * Records that the tutorial has been displayed by storing 1 under the tutorial_displayed key in
 * the default shared preferences, whichever dialog button was pressed.
 */
package com.fenrelio.speedx;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class SetFlagOnClickListener implements DialogInterface.OnClickListener {
    
    private GameActivity activity;
    
    SetFlagOnClickListener(GameActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putInt(activity.getString(R.string.tutorial_displayed), 1);
        // commit blocks until the value is written.
        editor.commit();
    }
    
}
