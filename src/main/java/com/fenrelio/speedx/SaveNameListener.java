/*
 * Saves the name entry and posts the score: both text fields are copied into the activity, the
 * menu is hidden with touch back on menu handling, the result dialog posts difficulty, score, name
 * and custom data, and dialogOpen is cleared.
 */
package com.fenrelio.speedx;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

final class SaveNameListener implements DialogInterface.OnClickListener
{
    private GameActivity activity;
    private View dialogView;

    SaveNameListener(GameActivity activity, View dialogView)
    {
        this.activity = activity;
        this.dialogView = dialogView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int position)
    {
        // Read first because showPost and the preference writes below both use these fields.
        activity.nickname = ((TextView)dialogView.findViewById(R.id.nickname)).getText().toString();
        activity.customData = ((TextView)dialogView.findViewById(R.id.custom_data)).getText().toString();

        activity.renderer.hideMenu();
        activity.renderer.useMenuTouch();
        activity.resultDialog.showPost(activity.renderer.getDifficulty(), activity.renderer.getScore(), activity.nickname, activity.customData);
        activity.dialogOpen = false;

        // Both strings are then written to preferences as they are, empty ones included.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(activity.getString(R.string.nickname_pref_key), activity.nickname);
        editor.putString(activity.getString(R.string.custom_data_pref_key), activity.customData);
        editor.commit();
    }
}
