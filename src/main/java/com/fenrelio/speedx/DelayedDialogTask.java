package com.fenrelio.speedx;

/**
 * Presents dialog to user on UI thread.
 */
final class DelayedDialogTask implements Runnable {
	
	private GameActivity activity;
	
	DelayedDialogTask(GameActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		// Shows dialog 4 when the task runs.
		activity.showDialog(4);
	}
}
