package com.fenrelio.speedx;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Clears the dismiss listener so closing this dialog does not run it before the config dialog
 * appears.
 */
final class ExitOnClickListener implements DialogInterface.OnClickListener
{
    private GameActivity activity;

    ExitOnClickListener(GameActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dlg, int whichButton)
    {
        Dialog dialog = (Dialog)dlg;
        dialog.setOnDismissListener(null);
        activity.showConfigDialog();
    }
}
