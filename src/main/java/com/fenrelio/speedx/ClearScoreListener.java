/*
 * Clicking a button of the dialog this is attached to resets the stored best score to 0; the
 * button index is ignored.
 */
package com.fenrelio.speedx;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class ClearScoreListener implements DialogInterface.OnClickListener
{
    private GameActivity activity;

    ClearScoreListener(GameActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dlg, int whichButton)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(activity.getString(R.string.best_pref_key), 0);

        // commit writes synchronously, so the reset is stored before the click handler returns.
        editor.commit();
    }
}
