/*
 * Passes every hostname check straight to the platform verifier and returns its verdict unchanged.
 */
package com.jalreto.mcclient.service;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/** Verifies hostnames using the platform's default hostname verifier. */
final class AllowAllHostnameVerifier implements HostnameVerifier {
    /**
     * Read once at class initialization, so installing this class as the default later does not
     * make verify call itself.
     */
    private static final HostnameVerifier PLATFORM_DEFAULT = HttpsURLConnection.getDefaultHostnameVerifier();

    final SimSwitchTask task;
	AllowAllHostnameVerifier(SimSwitchTask task) {
        this.task = task;
    }

	@Override
	public final boolean verify(String ip, SSLSession sslSession) {
        return PLATFORM_DEFAULT.verify(ip, sslSession);
    }
}
