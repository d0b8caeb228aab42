// Stand-in for the SIP client API's request type, relocated.
package com.jalreto.stack.sip.api;

/**
 * A request dispatched on a SipTransaction.
 */
public interface SipRequest {
}
