/*
 * Shows a short toast with the config_later message, built from the notification layout, the first
 * time it runs; the shown flag makes later runs on the same instance do nothing.
 */
package com.fenrelio.speedx;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows the config later notification, only once.
 */
final class ShowOnceToastTask implements Runnable {
	
	private boolean shown;
	private GameActivity activity;
	
	ShowOnceToastTask(GameActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		if (!shown) {
			Toast toast = new Toast(activity);
			View view = View.inflate(activity, R.layout.notification, null);
			TextView text = (TextView) view.findViewById(R.id.message);
			text.setText(R.string.config_later);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(view);
			toast.show();
			shown = true;
		}
	}
}
