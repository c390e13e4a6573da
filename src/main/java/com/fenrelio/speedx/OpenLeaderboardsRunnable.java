/*
 * Opens the OpenFeint leaderboards screen through Dashboard.openLeaderboards each time it runs.
 */
package com.fenrelio.speedx;

import com.openfeint.api.ui.Dashboard;

final class OpenLeaderboardsRunnable implements Runnable {

    private GameActivity activity;

    OpenLeaderboardsRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Dashboard.openLeaderboards();
    }

}
