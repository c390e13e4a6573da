/*
 * Forwards callback calls over a remote binder as one-way transactions. Code 1 carries a typed
 * HighScore array and code 2 carries an error int, and each is prefixed by the interface token
 * that the stub checks.
 */
package com.fenrelio.highscore;

import android.os.IBinder;
import android.os.RemoteException;

final class HighScoreCallbackProxy implements HighScoreCallback {
	private IBinder remote;

	HighScoreCallbackProxy(IBinder remote) {
		this.remote = remote;
	}

	public IBinder asBinder() {
		return remote;
	}

	public final void onResult(HighScore[] highScores) throws RemoteException {
		android.os.Parcel _data = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.fenrelio.highscore.IHighScoreServiceCallback");
			_data.writeTypedArray(highScores, 0);
			// FLAG_ONEWAY with a null reply parcel makes this call return without waiting for the
			// receiver to handle it.
			remote.transact(1, _data, null, android.os.IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}

	public final void onError(int error) throws RemoteException {
		android.os.Parcel _data = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.fenrelio.highscore.IHighScoreServiceCallback");
			_data.writeInt(error);
			remote.transact(2, _data, null, android.os.IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}

}
