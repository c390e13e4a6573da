/*
 * Receives the callback binder's transactions: this Binder subclass unpacks transactions 1 and 2
 * and calls onResult or onError on a concrete subclass such as HandlerCallback. asInterface
 * returns the local object when the binder is in the same process, and otherwise wraps the binder
 * in HighScoreCallbackProxy.
 */
package com.fenrelio.highscore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class HighScoreCallbackStub extends Binder implements HighScoreCallback {

	public HighScoreCallbackStub() {
		// attachInterface lets queryLocalInterface on this binder return the object itself, so
		// callers in the same process skip parceling.
		attachInterface(this, "com.fenrelio.highscore.IHighScoreServiceCallback");
	}

    public static HighScoreCallback asInterface(android.os.IBinder obj)
    {
        if (obj == null) {
            return null;
        }
        // A null result means the binder belongs to another process or carries a different
        // descriptor.
        IInterface iin = obj.queryLocalInterface("com.fenrelio.highscore.IHighScoreServiceCallback");

        final HighScoreCallback result;
        if (((iin != null)) && ((iin instanceof HighScoreCallback))) {
            result = (HighScoreCallback)iin;
        } else {
            result = new HighScoreCallbackProxy(obj);
        }

        return result;
    }

	@Override
	public IBinder asBinder() {
		return this;
	}

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
    {
        switch (code)
        {
            case 1:
            {
                // enforceInterface rejects a call whose token does not match before any argument
                // is read.
                data.enforceInterface("com.fenrelio.highscore.IHighScoreServiceCallback");
                HighScore[] _arg0;
                _arg0 = data.createTypedArray(HighScore.CREATOR);
                this.onResult(_arg0);
                return true;
            }
            case 2:
            {
                data.enforceInterface("com.fenrelio.highscore.IHighScoreServiceCallback");
                int _arg0;
                _arg0 = data.readInt();
                this.onError(_arg0);
                return true;
            }
            // Answers the framework's query for this binder's interface descriptor.
            case INTERFACE_TRANSACTION:
            {
                reply.writeString("com.fenrelio.highscore.IHighScoreServiceCallback");
                return true;
            }
        }
        // Codes not handled above fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
	
}
