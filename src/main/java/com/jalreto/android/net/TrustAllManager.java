/*
 * Trust manager whose check methods never throw, so any client or server certificate chain passes.
 * SecuredConnection puts it into its SSLContext, together with a new SecureRandom, when
 * AppSettings has certificate checking disabled. It holds no state, so each context can get its
 * own instance.
 */
package com.jalreto.android.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

	/**
	 * Helper class to accept all server certificates<br>
	 */
    final class TrustAllManager implements X509TrustManager {
        TrustAllManager() {
        }

        /**
         * Method to check if the client is trusted.<br>
         * It always returns, to accept all client certificates<br>
         */
        @Override
        public final void checkClientTrusted(
                final X509Certificate[] arg0,
                final String arg1) {
        }

        /**
         * Method to check if the server is trusted.<br>
         * It always returns, to accept all server certificates<br>
         */
        @Override
        public final void checkServerTrusted(
                final X509Certificate[] arg0,
                final String arg1) {
        }

        /**
         * Method to get list of accepted SSL/TLS issuers.<br>
         * Return null in this case, to accept all<br>
         */
        @Override
        public final X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }
