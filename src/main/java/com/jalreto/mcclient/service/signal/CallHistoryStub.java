/*
 * Server side of the CallHistory Binder interface: a subclass supplies the getters, and onTransact
 * unpacks incoming calls, invokes them and writes their results. asInterface gives callers either
 * the local object or a CallHistoryProxy. The transaction codes are shared with the proxy, which
 * sends them.
 */
package com.jalreto.mcclient.service.signal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class CallHistoryStub extends Binder implements CallHistory {
	private static final String DESCRIPTOR = "com.jalreto.mcclient.service.signal.ISignalingState";
	/**
	 * Codes count up from FIRST_CALL_TRANSACTION; the proxy uses these same constants, so both
	 * sides stay in step.
	 */
	static final int TRANSACTION_getCalls = IBinder.FIRST_CALL_TRANSACTION + 0;
	static final int TRANSACTION_getAlerts = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_getLabel = IBinder.FIRST_CALL_TRANSACTION + 2;
	static final int TRANSACTION_getContacts = IBinder.FIRST_CALL_TRANSACTION + 3;

	public CallHistoryStub() {
		// Registering this object under the descriptor lets queryLocalInterface find it when the
		// caller is in the same process.
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Cast an IBinder object into an CallHistory interface, generating a
	 * proxy if needed.
	 */
	public static CallHistory asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		// A local match is returned directly, so calls skip parceling; any other binder is wrapped
		// in a proxy.
		IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof CallHistory) {
			return (CallHistory) iin;
		}
		return new CallHistoryProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case TRANSACTION_getCalls: {
			// Throws if the token written by the proxy does not match the descriptor.
			data.enforceInterface(DESCRIPTOR);
            final List _result = getCalls();
			// The status is written before the result because the proxy reads readException before
			// the data.
			reply.writeNoException();
            reply.writeList(_result);
			return true;
		}
		case TRANSACTION_getAlerts: {
			data.enforceInterface(DESCRIPTOR);
            final List _result = getAlerts();
			reply.writeNoException();
            reply.writeList(_result);
			return true;
		}
		case TRANSACTION_getLabel: {
			data.enforceInterface(DESCRIPTOR);
			final String _result = getLabel();
			reply.writeNoException();
			reply.writeString(_result);
			return true;
		}
		case TRANSACTION_getContacts: {
			data.enforceInterface(DESCRIPTOR);
            final List _result = getContacts();
			reply.writeNoException();
            reply.writeList(_result);
			return true;
		}
		}
		// Codes not handled here fall through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}

}
