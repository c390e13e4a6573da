/*
 * Starts a new session with startSession(true, false) after detaching the dialog's dismiss
 * listener, so that listener no longer runs when this dialog closes.
 */
package com.fenrelio.speedx;

import android.app.Dialog;
import android.content.DialogInterface;

final class DismissAndRestartListener implements DialogInterface.OnClickListener
{
    private GameActivity activity;

    DismissAndRestartListener(GameActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dlg, int whichButton)
    {
        Dialog dialog = (Dialog)dlg;
        dialog.setOnDismissListener(null);
        activity.startSession(true, false);
    }
}
