/*
 * Client-side half of the Alert binder interface: each getter sends one transaction to a remote
 * IBinder and decodes the reply. Every call obtains a request and a reply Parcel, writes the
 * interface token, and sends the matching AlertStub transaction code. It then rethrows any
 * exception the remote side reported and reads the single result. Both parcels are recycled in
 * finally, even when transact or readException throws. Because the codes are AlertStub's own
 * constants, the stub and the proxy agree on them as long as both are built from the same class.
 */
package com.jalreto.mcclient.service.signal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This proxy class is added to the binder class on the remote end to form an
 * IPC queue.
 */
final class AlertProxy implements Alert {

    /**
     * Every call goes through this binder; asBinder also returns it, so the proxy has no binder of
     * its own.
     */
    private IBinder mRemote;

    AlertProxy(final IBinder remote) {
        mRemote = remote;
    }

    /**
     * Must equal AlertStub's DESCRIPTOR, because the stub's enforceInterface rejects a request
     * carrying any other token.
     */
    private static String getInterfaceDescriptor() {
        return "com.jalreto.mcclient.service.signal.IAlert";
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final String getType() throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(getInterfaceDescriptor());
            // Flag 0 makes this a blocking two-way call, so the reply parcel is filled before
            // transact returns.
            mRemote.transact(AlertStub.TRANSACTION_getType, _data, _reply, 0);
            // Reads the status that AlertStub writes with writeNoException; if the remote getter
            // threw, the exception is raised here and no value is read.
            _reply.readException();
            return _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final IBinder asBinder() {
        // Returns the remote binder, not this object, so callers passing the alert on hand over
        // the real remote endpoint.
        return mRemote;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final String getNumber() throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(getInterfaceDescriptor());
            mRemote.transact(AlertStub.TRANSACTION_getNumber, _data, _reply, 0);
            _reply.readException();
            // The read order must match the stub's write order: status first, then exactly one
            // string.
            return _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final String getName() throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(getInterfaceDescriptor());
            mRemote.transact(AlertStub.TRANSACTION_getName, _data, _reply, 0);
            _reply.readException();
            return _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final String getUuid() throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(getInterfaceDescriptor());
            mRemote.transact(AlertStub.TRANSACTION_getUuid, _data, _reply, 0);
            _reply.readException();
            return _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final boolean isDiverted() throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(getInterfaceDescriptor());
            mRemote
                    .transact(AlertStub.TRANSACTION_isDiverted, _data, _reply, 0);
            _reply.readException();
            // The stub sends the boolean as an int, 1 or 0, so any non-zero value is read as true.
            return _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final String getDiversionName() throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(getInterfaceDescriptor());
            mRemote.transact(AlertStub.TRANSACTION_getDiversionName, _data,
                    _reply, 0);
            _reply.readException();
            return _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final String getDiversionNumber() throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(getInterfaceDescriptor());
            mRemote.transact(AlertStub.TRANSACTION_getDiversionNumber, _data,
                    _reply, 0);
            _reply.readException();
            // The same status-then-value order applies to the last getter as to all the others.
            return _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

}
