/*
 * Stands in on the client side for the service binder. Each method writes the interface token and
 * its arguments in the exact order the stub reads them, then makes a blocking transaction (code 1
 * for submit, 2 for fetch, 3 for cancel). It then rethrows any exception the service wrote and,
 * for submit and fetch, reads back the request id.
 */
package com.fenrelio.highscore;

import android.os.IBinder;
import android.os.RemoteException;

final class HighScoreServiceProxy implements HighScoreApi {
	private IBinder remote;

	HighScoreServiceProxy(IBinder binder) {
		remote = binder;
	}

	public final IBinder asBinder() {
		return remote;
	}

	public final int fetchScores(java.lang.String game_id, int version,
			java.lang.String board_id, int limit, HighScoreCallback callback)
			throws RemoteException {
		// Both parcels come from the pool and are recycled in finally, even when transact or
		// readException throws.
		android.os.Parcel _data = android.os.Parcel.obtain();
		android.os.Parcel _reply = android.os.Parcel.obtain();
		int back;
		try {
			_data.writeInterfaceToken("com.fenrelio.highscore.IHighScoreService");
			_data.writeString(game_id);
			_data.writeInt(version);
			_data.writeString(board_id);
			_data.writeInt(limit);
			// A null callback is sent as a null binder, and the stub's asInterface then yields
			// null.
			_data.writeStrongBinder((callback != null) ? callback.asBinder()
					: null);
			// Flags 0 makes this a two-way call that waits for the reply.
			remote.transact(2, _data, _reply, 0);
			// Rethrows an exception reported by the remote side before the result is read.
			_reply.readException();
			back = _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return back;
	}

	public final int submitScore(java.lang.String game_id, int version,
			java.lang.String board_id, int limit, int score,
			java.lang.String name, java.lang.String comment,
			java.lang.String hmac, HighScoreCallback callback)
			throws RemoteException {
		android.os.Parcel _data = android.os.Parcel.obtain();
		android.os.Parcel _reply = android.os.Parcel.obtain();
		int back;
		try {
			_data.writeInterfaceToken("com.fenrelio.highscore.IHighScoreService");
			_data.writeString(game_id);
			_data.writeInt(version);
			_data.writeString(board_id);
			_data.writeInt(limit);
			_data.writeInt(score);
			_data.writeString(name);
			// The write order must match the stub's read order: game id, version, board id, limit,
			// score, name, comment, hmac, then the callback.
			_data.writeString(comment);
			_data.writeString(hmac);
			_data.writeStrongBinder((callback != null) ? callback.asBinder()
					: null);
			remote.transact(1, _data, _reply, 0);
			_reply.readException();
			back = _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return back;
	}

	public final void cancel(int requestId) throws RemoteException {
		android.os.Parcel _data = android.os.Parcel.obtain();
		android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.fenrelio.highscore.IHighScoreService");
			_data.writeInt(requestId);
			remote.transact(3, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}
}
