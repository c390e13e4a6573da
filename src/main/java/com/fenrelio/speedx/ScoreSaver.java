package com.fenrelio.speedx;

import android.content.SharedPreferences;

/**
 * Either shows the scoreboard dialog or stores the best score in the
 * preferences, scheduling a follow-up task when needed.
 */
final class ScoreSaver implements Runnable {
	
	final GameActivity activity;
	
	private int rank;
	private int dialogId;
	private int bestScore;
	private SharedPreferences prefs;
	
	ScoreSaver(
		 GameActivity context, 
		 int dialogId, 
		 int bestScore, 
		 SharedPreferences prefs, 
		 int rank) {
		this.activity = context;
		this.dialogId = dialogId;
		this.bestScore = bestScore;
		this.prefs = prefs;
		this.rank = rank;
	}
	
	/**
	 * Shows the scoreboard dialog if dialogId is not negative. Otherwise saves
	 * the best score when it changed or the rank is -1, and for rank -1 posts
	 * a delayed follow-up.
	 */	
	public final void run() {
		// A negative dialogId means save the score; any other value shows dialog 3 rather than the
		// dialog id given.
		if (dialogId < 0) {
			int oldHigh = 
			   prefs.getInt(activity.getString(R.string.score_fenrelio_key), 0); 
			// Rank -1 writes even an unchanged score, so the follow-up below always runs after a
			// commit.
			if (bestScore != oldHigh || -1 == rank) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(activity.getString(R.string.score_fenrelio_key), bestScore);
				editor.commit();
				
				if (-1 == rank) {
					// Posted one second later on the activity handler, passing this saver to the
					// task.
					activity.handler.postDelayed(new ShowDialogTask(this), 1000);
				}
			}
		} else {
			activity.showDialog(3);
		}
	}
}
