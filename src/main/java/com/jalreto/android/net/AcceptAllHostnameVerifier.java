/*
 * Decides hostname checks for HTTPS connections. Every hostname passes while AppSettings reports
 * certificate checking as disabled. Otherwise the decision goes to the verifier that
 * HttpsURLConnection held when this class was loaded. SecuredConnection installs an instance of
 * this class as the process-wide default.
 */
package com.jalreto.android.net;

import com.jalreto.mcclient.AppSettings;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier that accepts every hostname when certificate checking is disabled,
 * and otherwise uses the platform's default hostname verification.<br>
 */

    final class AcceptAllHostnameVerifier implements
            HostnameVerifier {
        /**
         * Captured once when the class is initialised, which is before any instance can be
         * installed as the new default. Reading the default later would return this verifier
         * itself.
         */
        private static final HostnameVerifier PLATFORM_DEFAULT = HttpsURLConnection.getDefaultHostnameVerifier();

        final SecuredConnection owner;

        AcceptAllHostnameVerifier(final SecuredConnection secC) {
            owner = secC;
        }

        /**
         * Method to verify the hostname.<br>
         * It returns true for all hostnames when certificate checking is disabled,
         * otherwise the platform's default verifier decides.<br>
         */
        @Override
        public final boolean verify(final String arg0, final SSLSession arg1) {
            // The setting is read on every call, so changing it affects the next handshake without
            // installing the verifier again.
            if (!AppSettings.isCertificateCheckEnabled()) {
                return true;
            }
            return PLATFORM_DEFAULT.verify(arg0, arg1);
        }
    }
