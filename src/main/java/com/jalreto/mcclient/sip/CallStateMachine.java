/*
 * Tracks the state of one voice call by passing each call event to the current CallStateHandler,
 * which may switch the machine to one of the four handler instances it owns. Each public event
 * method is synchronized on the machine. It logs the event when the logging flag is set, stores
 * any input the handler needs, and then delegates. Peer cancel, peer reject, peer hangup and the
 * red key also call CallManager.update() afterwards. Handlers change state only through setState,
 * which logs the transition before assigning the new handler.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.features.AppUtils;
import com.jalreto.features.CallEntry;
import com.jalreto.mcclient.service.SimpleLog;

public final class CallStateMachine {

	/**
	 * The STATE_ constants hold names that handlers report from toString. IdleState and
	 * IncomingCallState return them directly, so getStateName() results can be compared against
	 * these values.
	 */
	public static final String STATE_IDLE = "Idle";

	public static final String STATE_INCOMING_CALL = "Incoming Call";

	public static final String STATE_DIALING = "Dialing";

	public static final String STATE_CALL_IN_PROGRESS = "Call In Progress";

	/**
	 * Set by handleGreenKey just before the current handler runs, and kept until the next green
	 * key replaces it.
	 */
	private CallEntry pendingEvent;

	private CallStateHandler state;

	private CallListener callListener;
	
	/**
	 * One handler instance per state lives for the life of the machine. Handlers switch state by
	 * passing one of these fields to setState rather than creating new objects.
	 */
	protected IdleState idleState = new IdleState();

	protected IncomingCallState incomingCallState = new IncomingCallState();

	protected DialingState dialingState = new DialingState();

	protected CallInProgressState callInProgressState = new CallInProgressState();

	public CallStateMachine() {
		// The machine starts in Idle, and this first transition is logged as coming from [null]
		// because state is still unset here.
		setState(idleState);
	}

	/**
	 * Builds its message from the old and new handlers' names. Any exception, including one from a
	 * null newState, is caught and logged at level 4, so the assignment in setState still happens.
	 */
	private void logTransition(CallStateHandler newState) {
		try {
			if (state == null) {
				SimpleLog.logMessage("Call State Transition [null] -> ["
						+ newState.toString() + "]");
				if (com.jalreto.stack.gov.nist.a.c.a) {
					AppUtils.getInstance().log(1,
							"Call State Transition [null] -> ["
									+ newState.toString() + "]");
				}
			} else {
				SimpleLog.logMessage("Call State Transition ["
						+ state.toString() + "] -> [" + newState.toString()
						+ "]");
				if (com.jalreto.stack.gov.nist.a.c.a) {
					AppUtils.getInstance().log(
							1,
							"Call State Transition [" + state.toString()
									+ "] -> [" + newState.toString() + "]");
				}
			}
		} catch (Exception e) {
			if (com.jalreto.stack.gov.nist.a.c.a) {
				AppUtils.getInstance().log(4,
						"error in logTransition: " + e.toString());
			}
		}
	}


	private CallEntry getPendingEvent() {
		return pendingEvent;
	}

	private CallStateHandler getState() {
		return this.state;
	}

	public final CallListener getCallListener() {
		return this.callListener;
	}

	public synchronized final void handleGreenKey(CallEntry event) {

		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(
					1,
					"State machine rcvd event: onUserGreenKey() while in "
							+ this.state.toString() + " state");
		}
		// The event is stored before delegation so it is in place while the handler runs. From
		// Idle this leads to Dialing, and from Incoming Call to the call-in-progress state.
		this.pendingEvent = event;
		this.state.onUserGreenKey(this);
		
	}

	public final void setCallListener(CallListener callListener) {
		this.callListener = callListener;
	}

	/**
	 * Synchronized like the event methods. A handler calling this from inside an event method
	 * re-enters the lock its thread already holds. Logging runs before the assignment so the old
	 * state name is still available.
	 */
	protected final synchronized void setState(CallStateHandler state) {

		logTransition(state);
		this.state = state;
	}

	/**
	 * Reads the field without taking the machine's lock.
	 */
	public final String getStateName() {

		return state.toString();
	}

	public synchronized final void onPeerCancelled() {

		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(1,
					"State machine rcvd event: onPeerCancelled()");
		}
		state.onPeerCancelled(this);
		// CallManager.update() is called after the handler has switched state. The same happens
		// after peer rejection, peer hangup and the red key, but not after peer-initiated,
		// accepted or failed-outgoing events.
		CallManager.update();
	}

	public synchronized final void onPeerRejected() {

		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(1,
					"State machine rcvd event: onPeerRejected()");
		}
		state.onPeerRejected(this);
		CallManager.update();
	}

	public synchronized final void onPeerInitiatedCall() {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(1,
					"State machine rcvd event: onPeerInitiatedCall()");
		}
		state.onPeerInitiatedCall(this);
	}

	public synchronized final void onPeerAcceptedCall() {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(1,
					"State machine rcvd event: onPeerAcceptedCall()");
		}
		state.onPeerAcceptedCall(this);
	}

	public synchronized final void onPeerHungupCall() {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(1,
					"State machine rcvd event: onPeerHungupCall()");
		}

		state.onPeerHungupCall(this);
		CallManager.update();
	}

	public synchronized final void onUserRedKey() {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(1,
					"State machine rcvd event: onUserRedKey()");
		}
		state.onUserRedKey(this);
		CallManager.update();
	}

	public synchronized final void onOutgoingCallFailed() {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(1,
					"State machine rcvd event: onOutgoingCallFailed()");
		}
		state.onOutgoingCallFailed(this);
	}

}
