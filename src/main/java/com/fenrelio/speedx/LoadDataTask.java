package com.fenrelio.speedx;

import android.os.AsyncTask;

/**
 * Sends the given text through the activity's client in the background and
 * authorizes again if that fails.
 */
final class LoadDataTask extends AsyncTask {

	private GameActivity activity;
	
	LoadDataTask(GameActivity activity) {
		this.activity = activity;
	}
	
	protected final Object doInBackground(Object[] params) {
		return sendInBackground((String) params[0]);
	}
	
	private Integer sendInBackground(String... params) {
		try {
			// Only the first parameter is sent.
			activity.twitter.send(params[0]);
		} catch (Exception e) {
			e.printStackTrace();
			// Any send failure starts authorization again; the text is not resent.
			activity.twitter.authorize(activity);
		}		
		return null;
	}

}
