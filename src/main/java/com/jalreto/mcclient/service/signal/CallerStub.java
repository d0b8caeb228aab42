/*
 * Server-side half of the Caller binder interface: subclasses supply the getters, and onTransact
 * checks the interface token, calls the getter matching the transaction code, and writes a status
 * and one value into the reply. The constructor registers the object under DESCRIPTOR, so callers
 * in the same process reach it directly and callers in other processes go through CallerProxy.
 * Strings are written as strings and booleans as 1 or 0, the layout CallerProxy reads back.
 */
package com.jalreto.mcclient.service.signal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CallerStub extends Binder implements Caller {

	/**
	 * Codes are offsets 0 to 10 from FIRST_CALL_TRANSACTION and are scoped to this interface; the
	 * same names in AlertStub carry other values, for example getUuid is + 4 here and + 3 there.
	 */
	static final int TRANSACTION_getCallId = IBinder.FIRST_CALL_TRANSACTION + 0;

	static final int TRANSACTION_getName = IBinder.FIRST_CALL_TRANSACTION + 1;

	static final int TRANSACTION_isCaller = IBinder.FIRST_CALL_TRANSACTION + 2;

	static final int TRANSACTION_isInRinging = IBinder.FIRST_CALL_TRANSACTION + 3;

	static final int TRANSACTION_getUuid = IBinder.FIRST_CALL_TRANSACTION + 4;

	static final int TRANSACTION_isHold = IBinder.FIRST_CALL_TRANSACTION + 5;

	static final int TRANSACTION_isDiverted = IBinder.FIRST_CALL_TRANSACTION + 6;

	static final int TRANSACTION_getDiversionName = IBinder.FIRST_CALL_TRANSACTION + 7;

	static final int TRANSACTION_getDiversionNumber = IBinder.FIRST_CALL_TRANSACTION + 8;

	static final int TRANSACTION_getDiversionReason = IBinder.FIRST_CALL_TRANSACTION + 9;

	/**
	 * isOnHold takes the last offset, + 10, so the numbering does not group it with isHold at + 5;
	 * every offset must stay unique.
	 */
	static final int TRANSACTION_isOnHold = IBinder.FIRST_CALL_TRANSACTION + 10;

	/**
	 * CallerProxy sends this same string as its interface token.
	 */
	private static final String DESCRIPTOR = "com.jalreto.mcclient.service.signal.ICaller";

	/**
	 * Construct the stub at attach it to the interface.
	 */
	public CallerStub() {
		// Makes queryLocalInterface(DESCRIPTOR) return this object, which is how the same-process
		// path skips the proxy.
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Cast an IBinder object into an com.jalreto.mcclient.service.signal.Caller
	 * interface, generating a proxy if needed.
	 */
	private static Caller asInterface(final IBinder obj) {
		// A null binder yields null; a binder from this process is cast back to Caller; any other
		// binder gets a CallerProxy wrapped around it.
		if ((obj == null))
			return null;
		final IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
		if (((iin != null) && (iin instanceof Caller)))
			return ((Caller) iin);
		return new CallerProxy(obj);
	}

	/** {@inheritDoc }*/
	@Override
	public IBinder asBinder() {
		return this;
	}

	/** {@inheritDoc }*/
	@Override
	public boolean onTransact(final int code, final Parcel data,
			final Parcel reply, final int flags) throws RemoteException {

		final String descriptor = DESCRIPTOR;

		switch (code) {
		// Lets a client ask which interface this binder implements; it is answered before any
		// token check.
		case INTERFACE_TRANSACTION: {
			reply.writeString(descriptor);
			return true;
		}

		case TRANSACTION_getCallId: {
			// enforceInterface throws SecurityException when the token is not DESCRIPTOR, so no
			// getter runs for a mismatched caller.
			data.enforceInterface(descriptor);
			final String callId = this.getCallId();
			// Must come before the value because the proxy calls readException before reading the
			// result.
			reply.writeNoException();
			reply.writeString(callId);
			return true;
		}

		case TRANSACTION_getName: {
			data.enforceInterface(descriptor);
			final String name = this.getName();
			reply.writeNoException();
			reply.writeString(name);
			return true;
		}

		case TRANSACTION_isCaller: {
			data.enforceInterface(descriptor);
			final boolean caller = this.isCaller();
			reply.writeNoException();
			// Booleans cross the binder as ints: true becomes 1 and false becomes 0.
			reply.writeInt((caller) ? (1) : (0));
			return true;
		}

		case TRANSACTION_isInRinging: {
			data.enforceInterface(descriptor);
			final boolean ringing = this.isInRinging();
			reply.writeNoException();
			reply.writeInt((ringing) ? (1) : (0));
			return true;
		}

		case TRANSACTION_getUuid: {
			data.enforceInterface(descriptor);
			final String uuid = this.getUuid();
			reply.writeNoException();
			reply.writeString(uuid);
			return true;
		}
		// isHold and isOnHold are answered by different cases and different getters, so the two
		// states stay separate across the binder.
		case TRANSACTION_isHold: {
			data.enforceInterface(descriptor);
			final boolean hold = this.isHold();
			reply.writeNoException();
			reply.writeInt((hold) ? (1) : (0));
			return true;
		}
		case TRANSACTION_isDiverted: {
			data.enforceInterface(descriptor);
			final boolean diverted = this.isDiverted();
			reply.writeNoException();
			reply.writeInt((diverted) ? 1 : 0);
			return true;
		}

		case TRANSACTION_getDiversionName: {
			data.enforceInterface(descriptor);
			final String divName = this.getDiversionName();
			reply.writeNoException();
			reply.writeString(divName);
			return true;
		}

		case TRANSACTION_getDiversionNumber: {
			data.enforceInterface(descriptor);
			final String divNumber = this.getDiversionNumber();
			reply.writeNoException();
			reply.writeString(divNumber);
			return true;
		}

		case TRANSACTION_getDiversionReason: {
			data.enforceInterface(descriptor);
			final String divReason = this.getDiversionReason();
			reply.writeNoException();
			reply.writeString(divReason);
			return true;
		}
		// The last case, offset + 10; a new method needs a new unused offset here and in the
		// proxy's call.
		case TRANSACTION_isOnHold: {
			data.enforceInterface(descriptor);
			final boolean onHold = this.isOnHold();
			reply.writeNoException();
			reply.writeInt((onHold) ? (1) : (0));
			return true;
		}
		}
		// Unknown codes, and the system codes that Binder handles itself, go to the base class.
		return super.onTransact(code, data, reply, flags);
	}

}
