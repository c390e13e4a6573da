package com.fenrelio.speedx;

/**
 * Cancels the activity's toast if there is one.
 */
final class DialogCancelTask implements Runnable {
	
	private GameActivity activity;
	
	DialogCancelTask(GameActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		// No toast present means nothing to cancel.
		if (activity.toast != null) {
			activity.toast.cancel();
		}
	}
}
