package com.fenrelio.speedx;

/**
 * Shows a dialog to the user unless the activity is paused.
 */
final class ShowPromptTask implements Runnable {
	
	private GameActivity activity;
	
	ShowPromptTask(GameActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		// Skipped while paused, so the prompt is dropped rather than deferred.
		if (!activity.paused) {
			activity.showDialog(8);
		}
	}
}
