/*
 * Receives a request's outcome, which is either the parsed boards or an integer error code.
 */
package com.fenrelio.highscore;

import android.os.IInterface;
import android.os.RemoteException;

public interface HighScoreCallback extends IInterface {
	void onResult(HighScore[] highScores) throws RemoteException;
	void onError(int error) throws RemoteException;
}
