// Stand-in for the SIP stack's timeout event (gov.nist siplite TimeoutEvent), renamed.
package com.jalreto.stack.gov.nist.siplite;

import java.util.EventObject;

/**
 * Tells that no response came for a request in time; the source is the client connection.
 */
public class aa extends EventObject {

	public aa(Object source) {
		super(source);
	}
}
