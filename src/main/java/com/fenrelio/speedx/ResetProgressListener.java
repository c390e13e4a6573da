/*
 * On any button of its dialog, renderer touch is suspended first and then a session starts with
 * startSession(false, false).
 */
package com.fenrelio.speedx;

import android.content.DialogInterface;

final class ResetProgressListener implements DialogInterface.OnClickListener
{
    private GameActivity activity;

    ResetProgressListener(GameActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        activity.renderer.suspendTouch();
        activity.startSession(false, false);
    }
}
