/*
 * Turns the remote service's board callbacks into messages posted to a caller-supplied Handler, so
 * results arrive on that handler's thread.
 */
package com.fenrelio.highscore;

import android.os.Handler;
import android.os.Message;

class CallbackImpl extends IHighScoreServiceCallback.Stub {
	private Handler handler;
	
	public CallbackImpl(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public void boardDownloadError(int code) {
		// The error code travels in arg1, under the same message value the facade posts for its
		// own failures.
		Message msg = handler.obtainMessage(100002, code, 0);
		handler.sendMessage(msg);
	}

	@Override
	public void boardDownloaded(HighScore[] scores) {
		Message msg = handler.obtainMessage(100001, scores);
		handler.sendMessage(msg);
	}

}
