/*
 * Server-side base for the listener Binder interface: a subclass implements the SipListener
 * callbacks, and onTransact turns each incoming transaction back into one of those calls. The
 * constructor registers the object under DESCRIPTOR, so asInterface gives a caller in the same
 * process the object itself and wraps any other binder in SipServiceListenerProxy. Every handled
 * code checks the interface token, reads the arguments in the proxy's write order and writes a
 * no-exception reply.
 */
package com.jalreto.mcclient.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.jalreto.mcclient.service.signal.CallHistoryStub;

public abstract class SipServiceListenerStub extends Binder implements SipListener
{
	private static final String DESCRIPTOR = "com.jalreto.mcclient.service.ISipServiceListener";

	/**
	 * Codes count up from FIRST_CALL_TRANSACTION, so they are 1 to 6, the same values the proxy
	 * sends.
	 */
	static final int TRANSACTION_onServiceReady = (IBinder.FIRST_CALL_TRANSACTION + 0);
	static final int TRANSACTION_onNetworkChange = (IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_onMessage = (IBinder.FIRST_CALL_TRANSACTION + 2);
	static final int TRANSACTION_onCallback = (IBinder.FIRST_CALL_TRANSACTION + 3);
	static final int TRANSACTION_onServiceStop = (IBinder.FIRST_CALL_TRANSACTION + 4);
	static final int TRANSACTION_onStatusChange = (IBinder.FIRST_CALL_TRANSACTION + 5);

	public SipServiceListenerStub()
	{
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Cast an IBinder object into an ISipServiceListener interface, generating
	 * a proxy if needed.
	 */
	public static SipListener asInterface(IBinder obj)
	{
		if (obj == null)
			return null;

		IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
		// A local object that does not implement SipListener falls through to a proxy.
		if (iface != null && iface instanceof SipListener)
			return (SipListener) iface;

		return new SipServiceListenerProxy(obj);
	}

	public IBinder asBinder()
	{
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException
	{
		switch (code)
		{
		// Answers the framework's descriptor query without running any callback.
		case INTERFACE_TRANSACTION:
		{
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case TRANSACTION_onServiceReady:
		{
			data.enforceInterface(DESCRIPTOR);
			this.onStarted();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onNetworkChange:
		{
			data.enforceInterface(DESCRIPTOR);
			this.onStateChanged(0 != data.readInt());
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onMessage:
		{
			data.enforceInterface(DESCRIPTOR);
			this.onMessage(data.readString());
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onCallback:
		{
			data.enforceInterface(DESCRIPTOR);
			// The binder is turned back into a CallHistory through CallHistoryStub.asInterface.
			this.onSessionCreated(CallHistoryStub
					.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onServiceStop:
		{
			data.enforceInterface(DESCRIPTOR);
			this.onStopped();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onStatusChange:
		{
			data.enforceInterface(DESCRIPTOR);
			this.onError(data.readInt(), data.readString());
			reply.writeNoException();
			return true;
		}
		}

		// Unknown codes go to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
