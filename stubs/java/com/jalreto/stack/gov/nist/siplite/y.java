// Stand-in for the SIP stack's root stack class (gov.nist siplite SipStack), renamed.
package com.jalreto.stack.gov.nist.siplite;

/**
 * The stack of a connection; SipStackImpl is the one used.
 */
public class y extends com.jalreto.stack.gov.nist.siplite.stack.SipStack {
}
