/*
 * Ten call states that the call card and its handler compare against.
 */
package com.jalreto.mcclient.gui.call;

public enum CallState {
    IN_CALL,
    ON_HOLD,
    END_CALL,
    DIALING,
    INCOMING_CALL,
    CALLBACK,
    END_CALL_HANDOVER,
    UNKNOWN,
    NO_NETWORK_CONNECTION,
    PUT_ON_HOLD
}
