/*
 * Turns binder callback results into Handler messages: a result arrives as what 100001 with the
 * HighScore array as obj, and an error arrives as what 100002 with the code in arg1.
 */
package com.fenrelio.highscore;

import android.os.Handler;
import android.os.Message;

final class HandlerCallback extends HighScoreCallbackStub {
	
	private Handler handler;
	
	public HandlerCallback(Handler handler) {		
		this.handler = handler;
	}

	public final void onError(int error) {
		Message msg = handler.obtainMessage(100002, error, 0);			
		handler.sendMessage(msg);
	}

	public final void onResult(HighScore[] highScores) {
		Message msg = handler.obtainMessage(100001, highScores); 
        handler.sendMessage(msg);
	}
}
