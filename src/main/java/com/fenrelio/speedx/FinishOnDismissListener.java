/*
 * Finishes the given activity as soon as the dialog this listener is attached to is dismissed,
 * however the dismissal happens.
 */
package com.fenrelio.speedx;

import android.content.DialogInterface;

final class FinishOnDismissListener implements DialogInterface.OnDismissListener {

    private GameActivity activity;

    FinishOnDismissListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }

}
