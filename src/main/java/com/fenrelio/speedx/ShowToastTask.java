/*
 * Shows a short toast using the notification layout as inflated, without setting any message text,
 * on each run.
 */
package com.fenrelio.speedx;

import android.view.View;
import android.widget.Toast;

/**
 * Shows the notification toast.
 */
final class ShowToastTask implements Runnable {
	
	private GameActivity activity;
	
	ShowToastTask(GameActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		Toast toast = new Toast(activity);
		View view = View.inflate(activity, R.layout.notification, null);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}
}
