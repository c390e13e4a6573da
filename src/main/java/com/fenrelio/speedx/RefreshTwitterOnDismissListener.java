/*
 * Switches the renderer back to menu touch handling through useMenuTouch whenever the attached
 * dialog is dismissed, for any reason.
 */
package com.fenrelio.speedx;

import android.content.DialogInterface;

final class RefreshTwitterOnDismissListener implements DialogInterface.OnDismissListener
{
    private GameActivity activity;

    RefreshTwitterOnDismissListener(GameActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        activity.renderer.useMenuTouch();
    }
}
