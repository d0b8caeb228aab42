/*
 * Client-side Binder proxy for a CallHistory that lives in another process. Each getter takes two
 * pooled Parcels, writes the interface token, sends the matching transaction code, rethrows any
 * remote exception and then reads the result. The Parcels are recycled in a finally block.
 */
package com.jalreto.mcclient.service.signal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

final class CallHistoryProxy implements CallHistory {
	private IBinder mRemote;
	CallHistoryProxy(IBinder remote) {
		mRemote = remote;
	}

	@Override
	public final IBinder asBinder() {
		return mRemote;
	}

	/**
	 * Same string as CallHistoryStub.DESCRIPTOR.
	 */
	private static String getInterfaceDescriptor() {
		return "com.jalreto.mcclient.service.signal.ISignalingState";
	}

	@Override
	public final List getCalls() throws RemoteException {
	    final List _result;
		final Parcel _data = Parcel.obtain();
		final Parcel _reply = Parcel.obtain();
		try {
			// The stub's enforceInterface checks this token, so it must equal the stub's
			// descriptor or the call is rejected.
			_data.writeInterfaceToken("com.jalreto.mcclient.service.signal.ISignalingState");
			// Flag 0 makes the call synchronous: transact blocks until the stub has written its
			// reply.
			mRemote.transact(CallHistoryStub.TRANSACTION_getCalls, _data, _reply, 0);
			// The stub writes the no-exception marker before the result, so it must be read first,
			// in the same order.
			_reply.readException();
            // The class loader is used to rebuild element classes that writeList stored in the
            // reply.
            _result = _reply.readArrayList(getClass().getClassLoader());
		} finally {
			// Recycling in finally returns both Parcels to the pool even when transact or a read
			// throws.
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}
	
	@Override
	public final List getAlerts() throws RemoteException {
        final List _result;
		final Parcel _data = Parcel.obtain();
		final Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.jalreto.mcclient.service.signal.ISignalingState");
			mRemote.transact(CallHistoryStub.TRANSACTION_getAlerts, _data, _reply, 0);
			_reply.readException();
            _result = _reply.readArrayList(getClass().getClassLoader());
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}
	
    @Override
    public final String getLabel() throws RemoteException {
        final String _result;
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.jalreto.mcclient.service.signal.ISignalingState");
            mRemote.transact(CallHistoryStub.TRANSACTION_getLabel, _data, _reply, 0);
            _reply.readException();
            // Matches the stub's writeString for this transaction.
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public final List getContacts() throws RemoteException {
        final List _result;
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.jalreto.mcclient.service.signal.ISignalingState");
            mRemote.transact(CallHistoryStub.TRANSACTION_getContacts, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readArrayList(getClass().getClassLoader());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
}
