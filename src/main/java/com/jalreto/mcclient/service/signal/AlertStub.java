/*
 * Server-side half of the Alert binder interface: subclasses supply the getters, and onTransact
 * maps each incoming transaction code to one getter and writes its result into the reply. The
 * constructor registers the object under DESCRIPTOR, so a caller in the same process gets the
 * object itself from queryLocalInterface and not a proxy. AlertProxy sends the TRANSACTION_ codes
 * defined here, so each must stay distinct.
 */
package com.jalreto.mcclient.service.signal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AlertStub extends Binder implements Alert {

    /**
     * Codes run from FIRST_CALL_TRANSACTION + 0 to + 6; they are scoped to this interface, so
     * CallerStub reuses the same numbers for other methods.
     */
    static final int TRANSACTION_getType = IBinder.FIRST_CALL_TRANSACTION + 0;

    static final int TRANSACTION_getNumber = IBinder.FIRST_CALL_TRANSACTION + 1;

    static final int TRANSACTION_getName = IBinder.FIRST_CALL_TRANSACTION + 2;

    static final int TRANSACTION_getUuid = IBinder.FIRST_CALL_TRANSACTION + 3;

    static final int TRANSACTION_isDiverted = IBinder.FIRST_CALL_TRANSACTION + 4;

    static final int TRANSACTION_getDiversionName = IBinder.FIRST_CALL_TRANSACTION + 5;

    static final int TRANSACTION_getDiversionNumber = IBinder.FIRST_CALL_TRANSACTION + 6;

    /**
     * AlertProxy writes this same string as its interface token.
     */
    private static final String DESCRIPTOR = "com.jalreto.mcclient.service.signal.IAlert";

    /**
     * Construct the stub at attach it to the interface.
     */
    public AlertStub() {
        // After this, queryLocalInterface(DESCRIPTOR) on this binder returns the object itself.
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.jalreto.mcclient.service.signal.Alert
     * interface, generating a proxy if needed.
     */
    private static Alert asInterface(final IBinder obj) {
        // A null binder gives null, a local Alert is returned as it is, and anything else is
        // wrapped in an AlertProxy.
        if ((obj == null)) {
            return null;
        }
        final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof Alert))) {
            return ((Alert) iin);
        }
        return new AlertProxy(obj);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean onTransact(final int code, final Parcel data,
            final Parcel reply, final int flags) throws RemoteException {

        final String descriptor = DESCRIPTOR;

        switch (code) {
        // Answers a query about which interface this binder serves; no token is checked for this
        // code.
        case INTERFACE_TRANSACTION:
            reply.writeString(descriptor);
            return true;

        case TRANSACTION_getType: {
            // enforceInterface throws SecurityException when the caller's token is not DESCRIPTOR,
            // so the getter below is never reached for a foreign interface.
            data.enforceInterface(descriptor);
            final String type = this.getType();
            // Written before the value because the proxy calls readException before reading the
            // result.
            reply.writeNoException();
            reply.writeString(type);
            return true;
        }

        case TRANSACTION_getNumber: {
            data.enforceInterface(descriptor);
            final String number = this.getNumber();
            reply.writeNoException();
            reply.writeString(number);
            return true;
        }

        case TRANSACTION_getName: {
            data.enforceInterface(descriptor);
            final String name = this.getName();
            reply.writeNoException();
            reply.writeString(name);
            return true;
        }

        case TRANSACTION_getUuid: {
            data.enforceInterface(descriptor);
            final String uuid = this.getUuid();
            reply.writeNoException();
            reply.writeString(uuid);
            return true;
        }

        case TRANSACTION_isDiverted: {
            data.enforceInterface(descriptor);
            final boolean diverted = this.isDiverted();
            reply.writeNoException();
            // Parcels carry the boolean as an int; the proxy treats any non-zero value as true.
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

        }
        // Codes not listed here, and the system codes Binder handles itself, fall through to the
        // base class.
        return super.onTransact(code, data, reply, flags);
    }

}
