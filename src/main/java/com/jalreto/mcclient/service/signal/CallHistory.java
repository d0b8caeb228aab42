/*
 * Declares a binder interface for a call history that offers untyped Lists of calls, alerts and
 * contacts and a text label.
 */
package com.jalreto.mcclient.service.signal;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface CallHistory extends IInterface {
    public List getCalls() throws RemoteException;

    public List getAlerts() throws RemoteException;

    public String getLabel() throws RemoteException;

    public List getContacts() throws RemoteException;
}
