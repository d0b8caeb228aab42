// Stand-in for the SIP client API's outgoing-message type, relocated.
package com.jalreto.stack.sip.api;

/**
 * A message sent on a SipConnection.
 */
public interface SipOutgoingMessage {
}
