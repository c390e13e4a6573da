/*
 * Acts as both the client facade and the ServiceConnection. The framework calls it when binding
 * completes or when the service goes away, and it swaps the shared service reference under lock.
 */
package com.fenrelio.highscore;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

final class HighScoreConnection extends HighScoreClient implements
		ServiceConnection {

	public HighScoreConnection(String game_id, int version, String key) {
		super(game_id, version, key);
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		synchronized (lock) {
			HighScoreApi api;
			if (binder == null) {
				api = null;
			} else {
				IInterface iin = binder.queryLocalInterface("com.fenrelio.highscore.IHighScoreService");
				api = iin != null && iin instanceof HighScoreApi ? (HighScoreApi) iin
						: new HighScoreServiceProxy(binder);
			}
			service = api;
			// Wakes one thread, if any, that is waiting on lock for the service.
			lock.notify();
		}
	}

	public final void onServiceDisconnected(ComponentName name) {
		synchronized (lock) {
			service = null;
			// Makes the next connect call bind to the service again.
			needsRebind = true;
		}
	}
}
