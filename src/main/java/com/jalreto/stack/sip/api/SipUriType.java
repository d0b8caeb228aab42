/*
 * Gives a kind as one of three byte codes, parses a URI into a transaction, and matches message
 * headers.
 */
package com.jalreto.stack.sip.api;

public interface SipUriType {
    byte KIND_REQUEST = 1;
    byte KIND_RESPONSE = 2;
    byte KIND_OTHER = 3;

    byte getKind();

    SipTransaction parseUri(String uri) throws SipException;

    boolean matchesHeaders(SipMessageHeaders hdrs);

    String getName();
}
