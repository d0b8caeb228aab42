/*
 * Connection type for SIP traffic: receive an incoming message (which can end with
 * InterruptedIOException), send an outgoing one, read lines or bytes, and reach its config and
 * stack objects.
 */
package com.jalreto.stack.sip.api;

import com.jalreto.platform.io.api.base.Connection;
import com.jalreto.stack.gov.nist.siplite.y;

import java.io.IOException;
import java.io.InterruptedIOException;

public interface SipConnection extends Connection {
    com.jalreto.stack.gov.nist.microedition.a.k getConfig();

    SipIncomingMessage receive() throws InterruptedIOException;

    void send(SipOutgoingMessage msg) throws IOException;

    String readLine() throws IOException;

    int read() throws IOException;

    y getStack();
}
