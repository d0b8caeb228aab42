/*
 * Collects SIP header names as string constants and wraps one header object of stack type p, made
 * by q.a from a name and a text. Name and value are read and written through p's fields ar and aq,
 * and header parameters through the list returned by b_(). Parse exceptions of type m become
 * IllegalArgumentException.
 */
package com.jalreto.stack.sip.api;

import com.jalreto.stack.gov.nist.a.l;
import com.jalreto.stack.gov.nist.a.m;
import com.jalreto.stack.gov.nist.microedition.a.k;
import com.jalreto.stack.gov.nist.siplite.b.p;
import com.jalreto.stack.gov.nist.siplite.b.q;

import java.util.Vector;

public final class SipHeaderNames {
    /**
     * Header names as written in message text.
     */
    public static final String HIDE = "Hide";

    public static final String ROUTE = "Route";

    public static final String PROXY_AUTHORIZATION = "Proxy-Authorization";

    public static final String AUTHORIZATION = "Authorization";

    public static final String RECORD_ROUTE = "Record-Route";

    public static final String CSEQ = "CSeq";

    public static final String CALL_ID = "Call-ID";

    public static final String FROM = "From";

    public static final String ERROR_INFO = "Error-Info";

    public static final String TO = "To";

    public static final String CALL_INFO = "Call-Info";

    public static final String USER_AGENT = "User-Agent";

    public static final String WARN_AGENT = "Warn-Agent";

    public static final String SERVER = "Server";

    public static final String PROXY_AUTHENTICATE = "Proxy-Authenticate";

    public static final String WWW_AUTHENTICATE = "WWW-Authenticate";

    public static final String WARNING = "Warning";

    public static final String ORGANIZATION = "Organization";

    public static final String SUBJECT = "Subject";

    public static final String IN_REPLY_TO = "In-Reply-To";

    public static final String RESPONSE_KEY = "Response-Key";

    public static final String CONTENT_DISPOSITION = "Content-Disposition";

    public static final String VIA = "Via";

    public static final String ALLOW = "Allow";

    public static final String ALERT_INFO = "Alert-Info";

    public static final String EVENT = "Event";

    public static final String DATE = "Date";

    public static final String TIMESTAMP = "Timestamp";

    public static final String SUPPORTED = "Supported";

    public static final String UNSUPPORTED = "Unsupported";

    public static final String CONTENT_ENCODING = "Content-Encoding";

    public static final String CONTENT_LANGUAGE = "Content-Language";

    public static final String CONTENT_TYPE = "Content-Type";

    public static final String MIME_VERSION = "Mime-Version";

    public static final String ENCRYPTION = "Encryption";

    public static final String ACCEPT_LANGUAGE = "Accept-Language";

    public static final String ACCEPT_ENCODING = "Accept-Encoding";

    public static final String ACCEPT = "Accept";

    public static final String PRIORITY = "Priority";

    public static final String REQUIRE = "Require";

    public static final String PROXY_REQUIRE = "Proxy-Require";

    public static final String CONTACT = "Contact";

    public static final String MAX_FORWARDS = "Max-Forwards";

    public static final String RETRY_AFTER = "Retry-After";

    public static final String EXPIRES = "Expires";

    public static final String CONTENT_LENGTH = "Content-Length";

    /**
     * The header is built from name and text together; on failure header stays null and
     * IllegalArgumentException carries the parse message.
     */
    private SipHeaderNames(String headerName, String headerText) {
        try {
            q factory = k.f;
            header = q.a(headerName, headerText);
        } catch (m ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }
    }

    private String getHeaderName() {
        return header.j();
    }

    /**
     * Writes field ar directly, with no parsing or check of the name.
     */
    private void setHeaderName(String name) {
        header.ar = name;
    }

    /**
     * Writes aq directly; getHeaderValue reads the same field, so it returns exactly the string
     * stored here.
     */
    private void setHeaderValue(String hValue) {
        header.aq = hValue;
    }

    /**
     * The text comes from header.c(), not from the raw aq field.
     */
    private String getHeaderString() {
        return header.c().toString();
    }

    private String getHeaderValue() {
        return header.aq;
    }

    /**
     * Removal, addition and lookup of parameters all act on the list returned by b_(), which
     * belongs to the header.
     */
    private void removeHeaderField(String name) {
        l headerList = header.b_();
        headerList.d(name);
    }

    private void addHeaderField(String name, String value) {
        l headerList = header.b_();
        headerList.a(name, (Object) value);
    }

    private String getHeaderParam(String name) {
        l headerList = header.b_();
        return headerList.e(name);
    }

    /**
     * The array is sized from the vector that b() returns and filled in vector order.
     */
    private String[] getHeaderNames() {
        l headerList = header.b_();
        Vector strings = headerList.b();
        String[] nameArray = new String[strings.size()];
        for (int i = 0; i < headerList.d(); i++)
            nameArray[i] = (String) strings.elementAt(i);

        return nameArray;
    }

    public String toString() {
        return header.toString();
    }

    /**
     * Null until the constructor succeeds; every accessor dereferences it.
     */
    private p header = null;
}
