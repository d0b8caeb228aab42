/*
 * Callback whose onMessage receives a stack message of type aa.
 */
package com.jalreto.stack.sip.api;

import com.jalreto.stack.gov.nist.siplite.aa;

public interface SipMessageListener {
    void onMessage(aa msg);
}
