/*
 * No method takes arguments or returns a value, so a listener learns only which outcome happened,
 * not which call.
 */
package com.jalreto.mcclient.sip;

/**
 * Told by the call state machine how a call ended or that it was accepted.
 */
public interface CallListener {

	void onIncomingCallCancelled();

	void onIncomingCallRejected();

	void onOutgoingCallRejected();

	void onCallAccepted();

	void onOutgoingCallCancelled();

	void onPeerHungup();

	void onUserHungup();
}
