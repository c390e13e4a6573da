/*
 * Any button of the dialog clears the activity's dialogOpen flag; which button was pressed is
 * ignored.
 */
package com.fenrelio.speedx;

import android.content.DialogInterface;

final class ClearFlagListener implements DialogInterface.OnClickListener
{
    private GameActivity activity;

    ClearFlagListener(GameActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.dialogOpen = false;
    }
}
