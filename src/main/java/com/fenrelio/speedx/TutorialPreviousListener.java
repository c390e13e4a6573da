/*
 * Handles the tutorial's previous button. It flips the ViewFlipper back one page, using slide
 * animations taken from the ConfigActivity, then sets the illustration from the id of the page now
 * shown.
 */
package com.fenrelio.speedx;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

/**
 * Listens to clicks on the previous button of the tutorial. Flips back one
 * page and updates the image and the buttons for the page shown.
 */
final class TutorialPreviousListener implements View.OnClickListener {

	private ConfigActivity animations;
	private Button actionButton;
	private ImageView imageView;
	private Button prevButton;
	private ViewFlipper flipper;

	TutorialPreviousListener(
			  ConfigActivity animations, ViewFlipper flipper,
			  Button prevButton, ImageView imageView, Button actionButton) {
		this.animations = animations;
		this.flipper = flipper;
		this.prevButton = prevButton;
		this.imageView = imageView;
		this.actionButton = actionButton;
	}

	public final void onClick(View v) {
		flipper.setInAnimation(animations.slideInLeft);
		flipper.setOutAnimation(animations.slideOutRight);
		flipper.showPrevious();
		// The id is read after showPrevious, so it names the page just reached. For example, going
		// back from page 2 lands on tutorialView1, which disables this button and shows the first
		// drawing; any other unlisted id gets the fourth drawing.
		int id = flipper.getCurrentView().getId();
		if (R.id.tutorialView1 == id) {
			prevButton.setEnabled(false);
			imageView.setImageResource(R.drawable.tuto1_drawing);
		} else if (R.id.tutorialView2 == id) {
			imageView.setImageResource(R.drawable.tuto2_drawing);			
		} else if (R.id.tutorialView3 == id) {
			imageView.setImageResource(R.drawable.tuto3_drawing);			
		} else {
			imageView.setImageResource(R.drawable.tuto4_drawing);
		}
		// The action button reads next after every step back, whatever label it had before.
		actionButton.setText(R.string.tutorial_next);
	}
}
