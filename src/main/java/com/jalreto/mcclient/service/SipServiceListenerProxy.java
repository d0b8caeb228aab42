/*
 * Client side of the listener Binder interface. Each callback packs its arguments into a Parcel
 * behind the interface token and sends them to the remote object with a synchronous transact.
 * Transaction codes 1 to 6 equal FIRST_CALL_TRANSACTION plus 0 to 5 in SipServiceListenerStub, and
 * arguments are written in the order the stub reads them, so the two classes must change together.
 * readException rethrows any exception the remote side wrote into the reply, and both Parcels are
 * recycled in finally even when the call fails.
 */
package com.jalreto.mcclient.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.jalreto.mcclient.service.signal.CallHistory;

final class SipServiceListenerProxy implements SipListener
{
	private IBinder binder;

	SipServiceListenerProxy(IBinder iBinder)
	{
		this.binder = iBinder;
	}

	public IBinder asBinder()
	{
		return this.binder;
	}

	private static String getDescriptor()
	{
		// Must equal the stub's DESCRIPTOR, because the stub's enforceInterface rejects any other
		// token.
		return "com.jalreto.mcclient.service.ISipServiceListener";
	}

	public void onStarted() throws RemoteException
	{
		final String descriptor = getDescriptor();
		Parcel obtainParcel = Parcel.obtain();
		Parcel obtainParcel2 = Parcel.obtain();
		try
		{
			obtainParcel.writeInterfaceToken(descriptor);
			// Flags 0 make the call wait for the reply, which readException then checks.
			this.binder.transact(1, obtainParcel, obtainParcel2, 0);
			obtainParcel2.readException();
		} finally
		{
			obtainParcel2.recycle();
			obtainParcel.recycle();
		}
	}

	public void onStateChanged(boolean onNetworkChange) throws RemoteException
	{
		final String descriptor = getDescriptor();
		Parcel obtainParcel = Parcel.obtain();
		Parcel obtainParcel2 = Parcel.obtain();
		try
		{
			obtainParcel.writeInterfaceToken(descriptor);
			// The boolean is sent as an int, 1 for true and 0 for false, and the stub treats any
			// non-zero value as true.
			obtainParcel.writeInt(onNetworkChange ? 1 : 0);
			this.binder.transact(2, obtainParcel, obtainParcel2, 0);
			obtainParcel2.readException();
		} finally
		{
			obtainParcel2.recycle();
			obtainParcel.recycle();
		}
	}

	public void onMessage(String onCallback) throws RemoteException
	{
		final String descriptor = getDescriptor();
		Parcel obtainParcel = Parcel.obtain();
		Parcel obtainParcel2 = Parcel.obtain();
		try
		{
			obtainParcel.writeInterfaceToken(descriptor);
			obtainParcel.writeString(onCallback);
			this.binder.transact(3, obtainParcel, obtainParcel2, 0);
			obtainParcel2.readException();
		} finally
		{
			obtainParcel2.recycle();
			obtainParcel.recycle();
		}
	}

	public void onSessionCreated(CallHistory onServiceStop) throws RemoteException
	{
		final String descriptor = getDescriptor();
		Parcel obtainParcel = Parcel.obtain();
		Parcel obtainParcel2 = Parcel.obtain();
		try
		{
			obtainParcel.writeInterfaceToken(descriptor);
			// A null CallHistory is sent as a null binder rather than causing a failure.
			obtainParcel
					.writeStrongBinder((onServiceStop != null) ? onServiceStop
							.asBinder() : null);
			this.binder.transact(4, obtainParcel, obtainParcel2, 0);
			obtainParcel2.readException();
		} finally
		{
			obtainParcel2.recycle();
			obtainParcel.recycle();
		}

	}

	public void onStopped() throws RemoteException
	{
		final String descriptor = getDescriptor();
		Parcel obtainParcel = Parcel.obtain();
		Parcel obtainParcel2 = Parcel.obtain();
		try
		{
			obtainParcel.writeInterfaceToken(descriptor);
			this.binder.transact(5, obtainParcel, obtainParcel2, 0);
			obtainParcel2.readException();
		} finally
		{
			obtainParcel2.recycle();
			obtainParcel.recycle();
		}
	}

	public void onError(int onStatusChange, String attachmentsParam)
			throws RemoteException
	{
		final String descriptor = getDescriptor();
		Parcel obtainParcel = Parcel.obtain();
		Parcel obtainParcel2 = Parcel.obtain();
		try
		{
			obtainParcel.writeInterfaceToken(descriptor);
			// The int is written before the string, matching the order in which the stub reads
			// them.
			obtainParcel.writeInt(onStatusChange);
			obtainParcel.writeString(attachmentsParam);
			this.binder.transact(6, obtainParcel, obtainParcel2, 0);
			obtainParcel2.readException();
		} finally
		{
			obtainParcel2.recycle();
			obtainParcel.recycle();
		}
	}
}
