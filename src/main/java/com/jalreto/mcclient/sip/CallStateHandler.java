/*
 * Each event method receives the CallStateMachine as ctx, so a state need not keep a reference to
 * the machine it acts on; events cover peer signals, user keys and outgoing failure.
 */
package com.jalreto.mcclient.sip;

/**
 * A state of the call state machine; each event is handed to the current state.
 */
interface CallStateHandler {

	void onPeerCancelled(CallStateMachine ctx);

	void onPeerRejected(CallStateMachine ctx);

	void onPeerInitiatedCall(CallStateMachine ctx);

	void onPeerAcceptedCall(CallStateMachine ctx);

	void onPeerHungupCall(CallStateMachine ctx);

	void onUserRedKey(CallStateMachine ctx);

	void onUserGreenKey(CallStateMachine ctx);

	void onOutgoingCallFailed(CallStateMachine ctx);
}
