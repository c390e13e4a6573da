/*
 * OpenFeint score-submission callback that does nothing on success and ignores the notification
 * flag.
 */
package com.fenrelio.speedx;

import com.openfeint.api.resource.Score;

final class ScoreSubmitCallback extends Score.SubmitToCB {
    
    private GameActivity activity;
    
    ScoreSubmitCallback(GameActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onSuccess(boolean notificationShown) {
    }
    
}
