/*
 * Ends the current session with endSession(true) each time the attached dialog is dismissed,
 * including after a cancel.
 */
package com.fenrelio.speedx;

import android.content.DialogInterface;

final class ShowMenuOnDismissListener implements DialogInterface.OnDismissListener
{
    private GameActivity activity;

    ShowMenuOnDismissListener(GameActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        activity.endSession(true);
    }
}
