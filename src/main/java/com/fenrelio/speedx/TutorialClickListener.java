/*
 * Advances a ViewFlipper tutorial one page per click, updating the illustration and the buttons;
 * on the last page it saves the settings and closes the config dialog instead.
 */
package com.fenrelio.speedx;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

final class TutorialClickListener implements View.OnClickListener {

    private ConfigActivity dialog;
    private ViewFlipper flipper;
    private ImageView image;
    private Button actionButton;
    private Button previousButton;

    TutorialClickListener(
              ConfigActivity dialog,
              ViewFlipper flipper,
              ImageView image,
              Button actionButton,
              Button previousButton) {

        this.dialog = dialog;
        this.flipper = flipper;
        this.image = image;
        this.actionButton = actionButton;
        this.previousButton = previousButton;
    }

    @Override
    public void onClick(View view) {
        // The page is checked before advancing, so a click on the final page saves instead of
        // moving on.
        int viewId = flipper.getCurrentView().getId();

        if (R.id.tutorial9 == viewId) {
            ConfigActivity.saveSettings(dialog);
            dialog.dismiss();
        } else {
            // Forward moves slide the new page in from the right and the old one out to the left.
            flipper.setInAnimation(dialog.slideInRight);
            flipper.setOutAnimation(dialog.slideOutLeft);
            flipper.showNext();
            viewId = flipper.getCurrentView().getId();

            // The illustration changes only on these four pages; any other page keeps the image
            // set earlier.
            if (R.id.tutorial2 == viewId) {
                image.setImageResource(R.drawable.highscore);
            } else if (R.id.tutorial5 == viewId) {
                image.setImageResource(R.drawable.statistics);
            } else if (R.id.tutorial7 == viewId) {
                image.setImageResource(R.drawable.leaderboard);
            } else if (R.id.tutorial9 == viewId) {
                // Reaching the last page relabels the action button to play, since its next click
                // saves and closes.
                actionButton.setText(R.string.play);
                image.setImageResource(R.drawable.menubutton);
            }

            // After any forward step there is a page to go back to, so the previous button is
            // enabled.
            previousButton.setEnabled(true);
        }
    }

}
