/*
 * Read-only view of one alert. Each field comes from its own getter, so a caller that needs
 * several fields makes several calls, each of which can fail on its own.
 */
package com.jalreto.mcclient.service.signal;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * An alert the server sent with the signalling state: its type, the number and name it is about
 * and where that call was diverted from. Every method can throw RemoteException because a proxy
 * implementation performs a binder call across processes.
 */
public interface Alert extends IInterface {
    public String getType() throws RemoteException;

    public String getNumber() throws RemoteException;

    public String getName() throws RemoteException;

    /**
     * Not covered by the interface comment; it is returned as a plain string.
     */
    public String getUuid() throws RemoteException;

    public boolean isDiverted() throws RemoteException;

    public String getDiversionName() throws RemoteException;

    public String getDiversionNumber() throws RemoteException;
}
