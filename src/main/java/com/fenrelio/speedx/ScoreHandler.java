/*
 * Handles score-download messages for a high score dialog: 100001 carries the downloaded boards,
 * 100002 signals failure, and any other code is ignored. Both handled paths start the dialog's
 * fade-out before changing views.
 */
package com.fenrelio.speedx;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.fenrelio.highscore.HighScore;

final class ScoreHandler extends Handler {
    
    private HighScoreDialog dialog;
    
    ScoreHandler(HighScoreDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void handleMessage(Message msg) {
        if (100001 == msg.what) {
            // Score requested is ready
            HighScore[] highScores = (HighScore[])msg.obj;
            dialog.startFadeOut();
            dialog.showScores(highScores);
            
            // The error view appears only offline, when the player has no entry on the current
            // board and a best score above zero; hasNewEntry also starts the fade-out once more.
            if (!dialog.online && !dialog.adapter.hasNewEntry() && dialog.bestScore > 0) {
                dialog.findViewById(R.id.error).setVisibility(View.VISIBLE);
            }
            
            // Makes the score container visible, then fades it in from transparent to opaque over
            // 300 ms.
            Animation anim = new AlphaAnimation(0f, 1f);
            anim.setDuration(300);
            dialog.findViewById(R.id.scoreContainer).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.scoreContainer).startAnimation(anim);
        } else if (100002 == msg.what) {
            // Score download failed
            dialog.startFadeOut();
            dialog.findViewById(R.id.noNetwork).setVisibility(View.VISIBLE);
            
            // Without a positive best score only the no-network view is shown.
            if (dialog.bestScore > 0) {
                dialog.findViewById(R.id.error).setVisibility(View.VISIBLE);
            }
        }
    }
    
}
