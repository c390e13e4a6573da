/*
 * Clears the activity's overlay, then shows the connection error toast.
 */
package com.fenrelio.speedx;

final class ShowErrorRunnable implements Runnable {

    private GameActivity activity;

    ShowErrorRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        GameActivity.clearOverlay(activity);
        GameActivity.showToast(activity, R.string.msg_connection_error);
    }

}
