/*
 * Checks client and server certificate chains by handing them to the platform's default X509 trust
 * manager. That manager is looked up anew on every call from a TrustManagerFactory initialised
 * with the system key store, so a chain is accepted or rejected just as the platform would decide.
 */
package com.jalreto.mcclient.service;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that checks certificates against the platform's trust store.
 */

final class NoOpTrustManager implements X509TrustManager {
    final HttpRequest manager;
    final HttpRequest config;

    NoOpTrustManager(HttpRequest helper, HttpRequest downloader) {
        manager = helper;
        config = downloader;
    }

    /**
     * A null KeyStore makes the factory load the platform's default trust anchors, and the first
     * X509 manager it offers is used. Any setup failure, or a factory with no X509 manager,
     * becomes a CertificateException, so the check methods can throw it within their signatures.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager)
                    return (X509TrustManager) tm;
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }

    @Override
    public final void checkClientTrusted(X509Certificate chain[], String authType)
            throws CertificateException {
        platformTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate chain[], String authType)
            throws CertificateException {
        // A rejected chain throws CertificateException, which aborts the TLS handshake.
        platformTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        try {
            return platformTrustManager().getAcceptedIssuers();
        } catch (CertificateException e) {
            return new X509Certificate[0];
        }
    }
}
