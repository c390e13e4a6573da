/*
 * Listener for an animation; when the animation ends it hides the dialog's scoreboardLayout. Start
 * and repeat do nothing.
 */
package com.fenrelio.speedx;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the scoreboard's loading panel once its fade-out ends.
 */
final class FadeOutListener implements Animation.AnimationListener {

    private HighScoreDialog dialog;

    FadeOutListener(HighScoreDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE keeps the panel's space in the layout, unlike GONE.
        dialog.findViewById(R.id.scoreboardLayout).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
