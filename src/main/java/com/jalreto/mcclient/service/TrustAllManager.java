/*
 * Trust manager whose client and server checks return without examining the chain or auth type, so
 * they never throw; SimSwitchTask passes it to SSLContext.init.
 */
package com.jalreto.mcclient.service;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

// Trust manager that always trusts connections.
final class TrustAllManager implements X509TrustManager {
    /** Always trusts client certificates. */
    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    /** Always trusts server certificates. */
    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    /** Returns no accepted issuers. */
    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
