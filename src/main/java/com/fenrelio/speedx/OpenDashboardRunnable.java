/*
 * Opens the OpenFeint dashboard when unlocking is enabled; otherwise it shows the activity's
 * managed dialog 6, but only while the activity is not paused.
 */
package com.fenrelio.speedx;

import com.openfeint.api.ui.Dashboard;

final class OpenDashboardRunnable implements Runnable {
    
    private GameActivity activity;
    
    OpenDashboardRunnable(GameActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        if (activity.isUnlockEnabled()) {
            Dashboard.open();
        } else if (!activity.paused) {
            activity.showDialog(6);
        }
    }
    
}
