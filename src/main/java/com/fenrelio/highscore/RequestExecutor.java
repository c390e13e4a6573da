/*
 * Runs ScoreRequests on a pool of one to three threads with a five-slot queue. After each request
 * finishes, it hands the outcome to the callback registered under that request's id.
 */
package com.fenrelio.highscore;

import android.os.RemoteException;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

final class RequestExecutor extends ThreadPoolExecutor {
	private HighScoreService service;

	@Override
	public final void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		synchronized (service.pendingCallbacks) {
			ScoreRequest request = (ScoreRequest) r;
	        HighScoreCallback callback = (HighScoreCallback) service.pendingCallbacks.get(request.requestId);
	        if (callback != null) {
		        try {
		            // The error codes are -2 when the network call failed, -3 when an unparseable
		            // reply contains "version error", and -1 for any other parse failure.
		            if (request.error == null) {                	
		            	try {
		                	callback.onResult(service.parseBoards(request.response));
		                } catch (JSONException e) {
		                	if (request.response.contains("version error")) {
		                	callback.onError(-3);
		                	}
		                	else {
		                	e.printStackTrace();
		                	callback.onError(-1);
		                	}
		                }
		            } else {
		            	callback.onError(-2);
		            }
		        } catch (RemoteException ex) {
		        }
		        
	        }
			// The entry is removed whether or not a callback ran, so each id reports at most once.
			service.pendingCallbacks.remove(request.requestId);
		}
	}

	public RequestExecutor(HighScoreService service) {
		super(1, 3, 120, TimeUnit.SECONDS, new ArrayBlockingQueue(5));
		this.service= service;
	}
}
