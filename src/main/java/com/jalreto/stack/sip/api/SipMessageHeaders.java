/*
 * View of a SIP message as a Connection: start-line parts (method, status code, protocol), header
 * lookup and editing by name, content length, URI type, and the body as streams or as text. The
 * four header mutators throw SipException.
 */
package com.jalreto.stack.sip.api;

import com.jalreto.platform.io.api.base.Connection;
import com.jalreto.stack.gov.nist.siplite.b.p;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SipMessageHeaders extends Connection {
    String getMethod();

    int getStatusCode();

    String getStartLine();

    String getProtocol();

    /**
     * getHeader returns the stack's header object p, while getHeaders and getHeaderValue return
     * strings.
     */
    p getHeader(String name);

    String[] getHeaders(String name);

    String getHeaderValue(String name);

    String getHeaderParam(String paramName);

    void setHeader(String name, String value) throws SipException;

    void addHeader(String name, String value) throws SipException;

    void replaceHeader(String name, String value) throws SipException;

    void removeHeader(String name) throws SipException;

    int getContentLength();

    SipUriType getUriType();

    InputStream openInputStream() throws IOException;

    OutputStream openOutputStream() throws IOException;

    void flush() throws IOException;

    String getBodyText();
}
