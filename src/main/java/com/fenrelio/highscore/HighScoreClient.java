package com.fenrelio.highscore;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;

/**
 * The facade for the core class for making high score API 
 * calls from 3rd party applications.
 *
 */
public class HighScoreClient {
	private String gameId;
	private int version;
	private String key;
	Object lock = new Object();
	private static HighScoreConnection connection;
	boolean needsRebind = false;
	HighScoreApi service;

	/**
	 * This method should be called before any other methods calls to establish a connection
	 * with the high score service.
	 * Activity should call disconnect() to remove the connection associated with this application.
	 * @param context a process Context to bind the application to the high score service
	 * @param game_id the application identifier
	 * @param version the application version
	 * @param key the key used to sign submitted scores
	 * @return the HighScoreClient instance.
	 */
	public synchronized static HighScoreClient connect(Context context,
			String game_id, int version, String key) {
		
		if (connection == null) {
			Intent intent = new Intent(context, HighScoreService.class);
			connection = new HighScoreConnection(game_id, version, key);
			context.bindService(intent, connection,
					Context.BIND_AUTO_CREATE);
		} else if (connection.needsRebind)  {
			Intent intent = new Intent(context, HighScoreService.class);
			context.bindService(intent, connection,
					Context.BIND_AUTO_CREATE);	
			connection.needsRebind = false;
		}
		return connection;
	}

	public synchronized static void disconnect(Context context) {
		if (connection != null) {
			try {
				context.unbindService(connection);
			} catch (IllegalArgumentException e) {
				
			}			
			connection = null;
		}
	}

	HighScoreClient(String game_id, int version, String key) {
		gameId = game_id;
		this.version = version;
		this.key = key;
	}
	
	public final int submitScore(String boardId, int score, String playerName, String comment,
			Handler extHandler) {
		if (service == null) {
			if (extHandler != null) {
				extHandler.sendEmptyMessage(100002);						
			}
			return -1;
		}
		// proxy for the handler object
		HandlerCallback callback = null;
		
		if (extHandler != null) {
			callback = new HandlerCallback(extHandler);
		}
		
		try {
			return service.submitScore(gameId, version, boardId, 100, score, playerName,
					comment, this.key, callback);
		
		} catch (RemoteException e) {
			if (extHandler != null) {
				extHandler.sendEmptyMessage(100002);						
			}
			return -1;
		}		
	}
	
	public final int fetchScores(String boardId, Handler extHandler) {
		if (service == null) {
			extHandler.sendEmptyMessage(100002);						
			return -1;
		}
		try {
			return service.fetchScores(gameId, version, boardId, 100,
					new HandlerCallback(extHandler));
		} catch (RemoteException e) {
			extHandler.sendEmptyMessage(100002);						
			return -1;
		}
	}
		
}
