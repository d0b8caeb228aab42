/*
 * Wraps one address object of stack type a, built either from a complete header text or from a
 * display name plus a URI string. Parse exceptions of type m become IllegalArgumentException with
 * the same message. Most accessors fetch the URI with address.i() and branch on uri.m(): when it
 * is true they cast the URI to g, otherwise to h, and each cast gets its own calls. Setters change
 * the wrapped address in place.
 */
package com.jalreto.stack.sip.api;

import com.jalreto.stack.gov.nist.a.m;
import com.jalreto.stack.gov.nist.microedition.a.k;
import com.jalreto.stack.gov.nist.siplite.a.a;
import com.jalreto.stack.gov.nist.siplite.a.b;
import com.jalreto.stack.gov.nist.siplite.a.g;
import com.jalreto.stack.gov.nist.siplite.a.h;
import com.jalreto.stack.gov.nist.siplite.a.j;

import java.util.Vector;

public final class SipAddressHeader {
    /**
     * The whole header text is parsed by the static b.a; a failure surfaces as
     * IllegalArgumentException.
     */
    private SipAddressHeader(String headerText) {
        try {
            b factory = k.d;
            address = b.a(headerText);
        } catch (m ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }
    }

    /**
     * The URI is parsed first. A null result throws NullPointerException, not
     * IllegalArgumentException. A null display name leaves the name unset rather than storing
     * null.
     */
    private SipAddressHeader(String displayName, String uriStr) {
        try {
            b factory = k.d;
            j uri = b.b(uriStr);
            b factory2 = k.d;
            if (uri == null)
                throw new NullPointerException("null  URI");
            a h = new a();
            if (displayName != null)
                h.a(displayName);
            h.a(uri);
            address = h;
        } catch (m ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }
    }

    private int getAddressType() {
        return address.c();
    }

    /**
     * Returns null, not an empty array, when uri.m() is false. Otherwise names are copied in the
     * order of the vector that g.j() returns.
     */
    private String[] getParameterNames() {
        j uri = address.i();
        if (uri.m()) {
            Vector params = ((g) uri).j();
            String[] nameArray = new String[params.size()];
            for (int i = 0; i < params.size(); i++)
                nameArray[i] = (String) params.elementAt(i);
            return nameArray;
        } else {
            return null;
        }
    }

    private String getAddressText() {
        return address.i().toString();
    }

    private String getDisplayText() {
        return address.e();
    }

    private String getAddressValue() {
        return address.g();
    }

    private String getAddressString() {
        j uri = address.i();
        // The text comes from g.l() or h.c(), depending on uri.m().
        return uri.m() ? ((g) uri).l() : ((h) uri).c();
    }

    private String getUriString() {
        return address.i().b();
    }

    /**
     * Does nothing when uri.m() is false, so the value is dropped without notice.
     */
    private void setNumericValue(int port) {
        j uri = address.i();
        if (uri.m())
            ((g) uri).a(port);
    }

    /**
     * On the g path a parse exception is printed and swallowed, leaving the host unchanged. The h
     * path calls a(hostPort) with no catch.
     */
    private void setHost(String hostPort) {
        j uri = address.i();
        if (uri.m()) {
            try {
                if (false) {
                    throw (m) null;
                }
                g sipUri = (g) uri;
                sipUri.g(hostPort);
            } catch (m ex) {
                ex.printStackTrace();
            }
        } else {
            ((h) uri).a(hostPort);
        }
    }

    private void setDisplayName(String dName) {
        address.a(dName);
    }

    /**
     * Both a parse exception and a null parse result end in IllegalArgumentException, and the
     * address keeps its old URI in either case.
     */
    private void setUri(String uriStr) {
        j uri;
        try {
            b factory = k.d;
            uri = b.b(uriStr);
        } catch (m ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }
        if (uri == null)
            throw new IllegalArgumentException("The URI is invalid");

        address.a(uri);
    }

    /**
     * The value goes to g.c or h.b depending on uri.m(); unlike the other setters, neither branch
     * is skipped.
     */
    private void setUriValue(String value) {
        j uri = address.i();
        if (uri.m())
            ((g) uri).c(value);
        else
            ((h) uri).b(value);
    }

    /**
     * Ignored when uri.m() is false.
     */
    private void setUserParam(String userParamValue) {
        j uri = address.i();
        if (uri.m()) {
            ((g) uri).e(userParamValue);
        }
    }

    /**
     * Only applies when uri.m() is true; an exception from g.c(name, value) is printed, not
     * rethrown.
     */
    private void setParameter(String name, String value) {
        j uri = address.i();
        if (uri.m()) {
            try {
                ((g) uri).c(name, value);
            } catch (m ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Null both for a missing parameter on g, if f returns null for it, and for any URI where
     * uri.m() is false.
     */
    private String getParameter(String name) {
        j uri = address.i();
        if (uri.m()) {
            return ((g) uri).f(name);
        } else {
            return null;
        }
    }

    public String toString() {
        return address.toString();
    }

    /**
     * Assigned by both constructors and dereferenced by every accessor and toString.
     */
    private a address;

    private static void noOp() {
    }
}
