/*
 * Client-side half of the Caller binder interface: each getter turns into one blocking transaction
 * on a remote IBinder. Every method follows the same order. It obtains two parcels, writes the
 * ICaller token, sends the CallerStub code for that getter, and lets readException rethrow a
 * remote failure. It then reads one string, or an int for the five boolean getters, and finally
 * recycles both parcels whatever happens. Which remote method runs depends only on the code
 * constant passed to transact, so each getter must keep its own code.
 */
package com.jalreto.mcclient.service.signal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This proxy class is added to the binder class on the remote end to form an
 * IPC queue.
 */
final class CallerProxy implements Caller {

    /**
     * Shared by every call and returned by asBinder, so identity comparisons see the remote
     * endpoint.
     */
    private IBinder mRemote;

    CallerProxy(final IBinder remote) {
        mRemote = remote;
    }

    /**
     * Must equal CallerStub's DESCRIPTOR; a different token makes the stub's enforceInterface
     * throw.
     */
    private static String getInterfaceDescriptor() {
        return "com.jalreto.mcclient.service.signal.ICaller";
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
            // Flag 0 requests a two-way call, so the thread blocks until the reply parcel is
            // filled.
            mRemote.transact(CallerStub.TRANSACTION_getUuid, _data, _reply, 0);
            // Consumes the status header written by writeNoException; a remote exception surfaces
            // here and the string is never read.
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
        // Returns the remote binder and not this proxy.
        return mRemote;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final String getCallId() throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(getInterfaceDescriptor());
            // getCallId is code + 0 on this interface, while getUuid above is + 4, so the codes
            // are not in the order the getters appear.
            mRemote.transact(CallerStub.TRANSACTION_getCallId, _data, _reply, 0);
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
    public final String getName() throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(getInterfaceDescriptor());
            // The reply holds the status followed by a single string, in the order CallerStub
            // writes them.
            mRemote.transact(CallerStub.TRANSACTION_getName, _data, _reply, 0);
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
    public final boolean isCaller() throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(getInterfaceDescriptor());
            // isCaller tells whether this side placed the call; the stub encodes it as 1 or 0.
            mRemote.transact(CallerStub.TRANSACTION_isCaller, _data, _reply, 0);
            _reply.readException();
            // Any non-zero int is read as true, matching the stub's 1 for true and 0 for false.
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
    public final boolean isInRinging() throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(getInterfaceDescriptor());
            // Same int-to-boolean decoding as isCaller, on the isInRinging code.
            mRemote.transact(CallerStub.TRANSACTION_isInRinging, _data, _reply,
                    0);
            _reply.readException();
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
    public final boolean isHold() throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(getInterfaceDescriptor());
            // isHold and isOnHold are separate states with separate codes, so calling one never
            // returns the other.
            mRemote.transact(CallerStub.TRANSACTION_isHold, _data, _reply, 0);
            _reply.readException();
            return (_reply.readInt() != 0);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final boolean isOnHold() throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(getInterfaceDescriptor());
            // isOnHold uses the highest code on this interface, + 10.
            mRemote.transact(CallerStub.TRANSACTION_isOnHold, _data, _reply, 0);
            _reply.readException();
            return (_reply.readInt() != 0);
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
            // The diverted flag is computed on the remote side; only its int form crosses the
            // binder.
            mRemote.transact(CallerStub.TRANSACTION_isDiverted, _data, _reply,
                    0);
            _reply.readException();
            return (_reply.readInt() != 0);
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
            // Returns the remote diversion name as a string, read after the status header.
            mRemote.transact(CallerStub.TRANSACTION_getDiversionName, _data,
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
            // On the serving side a non-empty diversion number is what makes isDiverted true, but
            // here the number is only fetched.
            mRemote.transact(CallerStub.TRANSACTION_getDiversionNumber, _data,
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
    public final String getDiversionReason() throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(getInterfaceDescriptor());
            // The last of the three diversion getters; it follows the same status-then-string
            // reply layout.
            mRemote.transact(CallerStub.TRANSACTION_getDiversionReason, _data,
                    _reply, 0);
            _reply.readException();
            // After readException succeeds the reply holds exactly one string, which is returned
            // directly.
            return _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

}
