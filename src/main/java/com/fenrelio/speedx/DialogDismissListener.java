package com.fenrelio.speedx;

import android.content.DialogInterface;

/**
 * Implements dismiss listener for game.
 */
final class DialogDismissListener implements DialogInterface.OnDismissListener {
	
	private GameActivity activity;
	
	DialogDismissListener(GameActivity activity) {
		this.activity = activity;
	}

	public final void onDismiss(DialogInterface dialog) {
		// Resumes rendering and sets render mode 1 for any dialog this listener is attached to.
		activity.renderer.resume();
		activity.glView.setRenderMode(1);
	}
}
