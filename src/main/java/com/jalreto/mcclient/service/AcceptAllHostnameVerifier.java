/*
 * Wraps the platform's default host name check in a HostnameVerifier that HttpsCallback installs
 * process-wide, and passes every verify call straight to that default.
 */
package com.jalreto.mcclient.service;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier that applies the platform's host name check.
 */

final class AcceptAllHostnameVerifier implements HostnameVerifier {
    /**
     * Captured when the class loads, which happens before HttpsCallback installs an instance as
     * the default, so verify never calls back into itself.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER =
            HttpsURLConnection.getDefaultHostnameVerifier();

    final HttpsCallback owner;

    AcceptAllHostnameVerifier(HttpsCallback newowner) {
        owner = newowner;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
