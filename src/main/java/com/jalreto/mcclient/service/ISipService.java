/*
 * Declares the SIP service's operations as a Binder IInterface, so every call may fail with
 * RemoteException when the service lives in another process. The methods cover starting and
 * stopping the service, listener registration, SIP registration, call control by call id, audio
 * routing and mute, and status queries.
 */
package com.jalreto.mcclient.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.jalreto.mcclient.service.signal.CallHistory;

/**
 * Interface definition for the SIP service. See the SipService implementation
 * for details on what the various methods do.
 * 
 * 
 */

public interface ISipService extends IInterface {
	void start() throws RemoteException;

	/**
	 * Listeners added here are taken off again with removeListener2.
	 */
	void addListener2(SipListener listener) throws RemoteException;

	void makeCall(String number) throws RemoteException;

	void setMute(String callId, boolean mute) throws RemoteException;

	void setOption(String callId, boolean state, int feat) throws RemoteException;

	void sendDtmf(String callId, int i) throws RemoteException;

	void stop() throws RemoteException;

	void removeListener2(SipListener listener) throws RemoteException;

	void cancelCall(String callId) throws RemoteException;

	void hangup() throws RemoteException;

	void holdCall(String callId) throws RemoteException;

	void register() throws RemoteException;

	void transferCall(String target) throws RemoteException;

	void unregister2() throws RemoteException;

	boolean isCallActive(String callId) throws RemoteException;

	/**
	 * Takes no call id, unlike rejectCall and cancelCall.
	 */
	void acceptCall() throws RemoteException;

	void rejectCall(String callId) throws RemoteException;

	boolean isRegistered() throws RemoteException;

	int getCallCount() throws RemoteException;

	boolean isMuted() throws RemoteException;

	boolean isOnHold() throws RemoteException;

	void enableSpeaker() throws RemoteException;

	void disableSpeaker() throws RemoteException;

	long getUptime() throws RemoteException;

	/**
	 * Returns the service status in the form of a CallHistory object.
	 */
	CallHistory getStatus() throws RemoteException;

	String getUserId() throws RemoteException;

    boolean isRoaming() throws RemoteException;
    boolean isConnected() throws RemoteException;
    boolean isReady() throws RemoteException;
    boolean isEnabled() throws RemoteException;
    boolean isSecure() throws RemoteException;
    boolean isBusy() throws RemoteException;
}
