/*
 * Gives games one shared client for the high-score service: connect binds HighScoreService through
 * a static HighScoreConnection and returns that same object on later calls, and disconnect unbinds
 * it. retrieve and submit forward to the bound service interface and wrap the caller's Handler in
 * a CallbackImpl so replies come back as messages. When no service is set, or a remote call fails,
 * they post message 100002 instead and return -1.
 */
package com.fenrelio.highscore;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;

import unnamed.ConstructorAccess;
import unnamed.HighScoreConnection;

public class HighScoreFacade {
	String gameId;
	int boardId;
	String key;
	protected IHighScoreService service;
	protected Object lock = new Object();
	protected boolean needsRebind = false;
	
	// Lets the connection subclass outside this package reach the private constructor
	public HighScoreFacade(String gameId, int boardId, String key, ConstructorAccess parent) {
		this(gameId, boardId, key);
	}
	
	private static HighScoreConnection connection;
	
	public static HighScoreFacade connect(Context context, String gameId, int boardId, String key) {
		// This locks the class object, the same lock the static synchronized disconnect takes, so
		// binding and unbinding never interleave.
		synchronized (HighScoreFacade.class) {
			if (connection == null) {
				Intent i = new Intent(context, HighScoreService.class);
				// The ids and key are used only here; later calls return the existing connection
				// and ignore their arguments.
				connection = new HighScoreConnection(gameId, boardId, key);
				context.bindService(i, connection, Context.BIND_AUTO_CREATE);
			} 
			else if (connection.needsRebind) {
				Intent i = new Intent(context, HighScoreService.class);
				context.bindService(i, connection, Context.BIND_AUTO_CREATE);
				connection.needsRebind = false;
			}
			return connection;	
		}
	}
	
	public static synchronized void disconnect(Context context) {
		if (connection != null) {
			try {
				context.unbindService(connection);	
			} catch (IllegalArgumentException e) {
				// service was not bound
			}
			// Clearing the field makes the next connect build and bind a fresh connection.
			connection = null;
		}
	}

	public int retrieve(String country, int number, Handler handler) {
		// With no service yet, the caller only gets the failure message and -1.
		if (service == null) {
			handler.sendEmptyMessage(100002);	
		}
		else {
			try {
				CallbackImpl callback = new CallbackImpl(handler);
				// The service's return value is passed straight back; -1 is reached only after a
				// failure.
				return service.retrieve(gameId, boardId, country, number, callback);
			} catch (RemoteException e) {
				handler.sendEmptyMessage(100002);
			}
		}
		return -1;
	}

	public int submit(String name, int score, int level, String country, String city, Handler handler) {
		if (service == null) {
			if (handler != null) {
				handler.sendEmptyMessage(100002);
			}
		}
		else {
			// Without a handler no callback is passed, so the submission goes through with no
			// reply expected.
			CallbackImpl callback = handler != null ? new CallbackImpl(handler) : null;
			try {
				return service.submit(gameId, boardId, name, score, level, country, city, key, callback);
			} catch (RemoteException e) {
				if (handler != null) {
					handler.sendEmptyMessage(100002);
				}
			}
		}
		return -1;
	}

	private HighScoreFacade(String gameId, int boardId, String key) {
		this.gameId = gameId;
		this.boardId = boardId;
		this.key = key;
	}
}
