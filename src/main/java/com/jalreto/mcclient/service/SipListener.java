package com.jalreto.mcclient.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.jalreto.mcclient.service.signal.CallHistory;

/**
 * Callbacks of the SIP service to its clients. The transaction codes of SipServiceListenerStub
 * follow the order of the methods here.
 */
public interface SipListener extends IInterface {

	/** The service has started. */
	void onStarted() throws RemoteException;

	/** The network or registration state changed. */
	void onStateChanged(boolean active) throws RemoteException;

	/** A message for the user. */
	void onMessage(String message) throws RemoteException;

	/** A call session was created or changed. */
	void onSessionCreated(CallHistory callHistory) throws RemoteException;

	/** The service has stopped. */
	void onStopped() throws RemoteException;

	/** A status or error code with its text. */
	void onError(int code, String text) throws RemoteException;
}
