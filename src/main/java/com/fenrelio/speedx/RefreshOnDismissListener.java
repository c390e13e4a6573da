/*
 * Calls renderer.resumeTouch each time the attached dialog is dismissed; a cancel also ends in a
 * dismiss, so this runs then too.
 */
package com.fenrelio.speedx;

import android.content.DialogInterface;

final class RefreshOnDismissListener implements DialogInterface.OnDismissListener
{
    private GameActivity activity;

    RefreshOnDismissListener(GameActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        activity.renderer.resumeTouch();
    }
}
