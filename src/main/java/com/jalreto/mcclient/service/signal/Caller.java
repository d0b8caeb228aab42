/*
 * Declares the binder interface for a single call: its identifiers and name, its direction,
 * ringing and hold states, and its diversion details. CallerStub serves it inside the process and
 * CallerProxy forwards it across processes, so every method can throw RemoteException.
 */
package com.jalreto.mcclient.service.signal;

import android.os.IInterface;
import android.os.RemoteException;

public interface Caller extends IInterface {
    public String getUuid() throws RemoteException;

    public String getCallId() throws RemoteException;

    public String getName() throws RemoteException;

    public boolean isCaller() throws RemoteException;

    public boolean isInRinging() throws RemoteException;

    public boolean isHold() throws RemoteException;

    public boolean isOnHold() throws RemoteException;

    public boolean isDiverted() throws RemoteException;

    public String getDiversionName() throws RemoteException;

    public String getDiversionNumber() throws RemoteException;

    public String getDiversionReason() throws RemoteException;
}
