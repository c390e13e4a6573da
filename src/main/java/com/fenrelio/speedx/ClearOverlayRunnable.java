/*
 * Wraps GameActivity.clearOverlay for the given activity in a Runnable so it can be posted or run
 * later.
 */
package com.fenrelio.speedx;

final class ClearOverlayRunnable implements Runnable {

    private GameActivity activity;

    ClearOverlayRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        GameActivity.clearOverlay(activity);
    }

}
