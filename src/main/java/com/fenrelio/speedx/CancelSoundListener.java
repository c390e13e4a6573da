/*
 * When the dialog is cancelled, music is switched off: the preference is saved as false, the
 * renderer's music is stopped, and the menu screen's music option is reset.
 */
package com.fenrelio.speedx;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class CancelSoundListener implements DialogInterface.OnCancelListener
{
    private GameActivity activity;

    CancelSoundListener(GameActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(activity.getString(R.string.music_pref_key), false);
        editor.commit();

        activity.renderer.music.stop();
        activity.renderer.menuScreen.resetMusicOption();
    }
}
