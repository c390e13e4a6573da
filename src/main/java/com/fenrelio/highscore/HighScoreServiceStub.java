/*
 * Decodes incoming transactions on the service-side binder and dispatches them to the abstract API
 * methods implemented by HighScoreServiceImpl: code 1 is submit, 2 is fetch and 3 is cancel. It
 * writes a no-exception marker and then any int result, which the proxy reads with readException
 * and readInt.
 */
package com.fenrelio.highscore;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class HighScoreServiceStub extends Binder implements HighScoreApi {

	@Override
	public IBinder asBinder() {
		return this;
	}

	public HighScoreServiceStub() {
		// Registering the descriptor lets a same-process client's queryLocalInterface return this
		// object and bypass the proxy.
		this.attachInterface(this, "com.fenrelio.highscore.IHighScoreService");
	}

	@Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {

        switch (code)
        {
            case 1:
            {
                data.enforceInterface("com.fenrelio.highscore.IHighScoreService");
                int _result;
                // Java evaluates arguments left to right, so these reads consume the parcel in the
                // order the proxy wrote it: game id, version, board id, limit, score, name,
                // comment, hmac, then the callback binder.
                _result = this.submitScore(data.readString(), data.readInt(), data.readString(), data.readInt(), data.readInt(), data.readString(), data.readString(), data.readString(), HighScoreCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 2:
            {
                data.enforceInterface("com.fenrelio.highscore.IHighScoreService");
                int _result;
                // The same left-to-right reads apply here, and the callback binder is wrapped by
                // asInterface.
                _result = this.fetchScores(data.readString(), data.readInt(), data.readString(), data.readInt(),com.fenrelio.highscore.HighScoreCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 3:
            {
                data.enforceInterface("com.fenrelio.highscore.IHighScoreService");
                int _arg0;
                _arg0 = data.readInt();
                this.cancel(_arg0);
                reply.writeNoException();
                return true;
            }
            case INTERFACE_TRANSACTION:
            {
                reply.writeString("com.fenrelio.highscore.IHighScoreService");
                return true;
            }
        }

        return super.onTransact(code, data, reply, flags);
    }
}
