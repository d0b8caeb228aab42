/*
 * Adds transaction operations to the header view: registering listeners, connecting, or attaching
 * to a SipConnection, sending a request with a body, copying, dispatching a SipRequest, closing,
 * and checking for done or pending state.
 */
package com.jalreto.stack.sip.api;

import com.jalreto.stack.gov.nist.siplite.c.d;

import java.io.IOException;

public interface SipTransaction extends SipMessageHeaders {
    void setListener(SipTransactionListener listener) throws IOException;

    void setMessageListener(SipMessageListener listener) throws IOException;

    void connect(String methodUri) throws SipException;

    void attach(String str, SipConnection connection) throws SipException;

    void sendRequest(String methodName, String requestUri, String body)
            throws SipException;

    d getParser();

    SipTransaction copy() throws SipException;

    int dispatch(SipRequest msg) throws SipException;

    void close() throws SipException;

    boolean isDone();

    boolean hasPending() throws IOException;
}
