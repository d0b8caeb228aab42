// Stand-in for the SIP client API's response event, relocated.
package com.jalreto.stack.sip.api.message.event;

import java.util.EventObject;

/**
 * Tells that a response arrived; the source is the client connection.
 */
public class ResponseEvent extends EventObject {

	public ResponseEvent(Object source) {
		super(source);
	}
}
