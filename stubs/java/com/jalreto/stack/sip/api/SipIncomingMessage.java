// Stand-in for the SIP client API's received-message type, relocated.
package com.jalreto.stack.sip.api;

/**
 * A message received on a SipConnection.
 */
public interface SipIncomingMessage {
}
