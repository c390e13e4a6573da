/*
 * Declares the high-score service's binder interface. Submitting or fetching a board's scores
 * returns a request id, the outcome reaches the given callback later, and cancel takes that id to
 * drop the callback.
 */
package com.fenrelio.highscore;

import android.os.IInterface;

public interface HighScoreApi extends IInterface {
	int submitScore(java.lang.String game_id, int version, java.lang.String board_id, 
			int limit, int score, java.lang.String name, java.lang.String comment,
			java.lang.String hmac, HighScoreCallback callback) throws android.os.RemoteException;

	int fetchScores(java.lang.String game_id, int version, java.lang.String board_id, 
			int limit, HighScoreCallback callback) throws android.os.RemoteException;

	void cancel(int request_id) throws android.os.RemoteException;
}
