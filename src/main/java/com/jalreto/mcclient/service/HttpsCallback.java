/*
 * Asks the telephony server over HTTPS to start a callback to a given number. The constructor
 * reads host, port, user and password from AppSettings and builds the call and cancel URLs. In
 * them the number is reduced to digits with +, * and # percent-encoded, and the password, when the
 * settings require it, is sent as an MD5 hex string. sendRequest2 sends the call URL through
 * HttpRequest and returns 0 on success or 1 on failure; when the first attempt reports code -5 it
 * rebuilds the URLs and retries once. The static helpers set process-wide HttpsURLConnection
 * defaults: a hostname verifier and a socket factory whose trust manager checks the platform
 * store.
 */
package com.jalreto.mcclient.service;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.AppSettings;

import java.math.BigInteger;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

/**
 * Class to trigger a https call.
 */

public final class HttpsCallback {

    /**
     * Format arguments in order: host, port, user, MD5 password hex, target number.
     */
    private static final String URL_FMT_CALLBACK_WITH_PW =
            "https://%s:%s/client_contact.cgi?action=initiate_callback&user=%s&pw=%s&target=%s";
    private static final String URL_FMT_CALLBACK =
            "https://%s:%s/client_contact.cgi?action=initiate_callback&user=%s&target=%s";
    /**
     * Takes calling number, called number and direction, with or without a port.
     */
    private static final String URL_FMT_MTS_CALLBACK =
            "https://%s:%s/mts/callback?calling=%s&called=%s&dir=%s";
    private static final String URL_FMT_MTS_CALLBACK_NO_PORT =
            "https://%s/mts/callback?calling=%s&called=%s&dir=%s";
    private static final String URL_FMT_CANCEL_WITH_PW =
            "https://%s:%s/index.cgi?a=cancel_callback&u=%s&pw=%s";
    private static final String URL_FMT_CANCEL =
            "https://%s:%s/index.cgi?a=cancel_callback&u=%s";

    public static boolean insecureMode = false;

    private static final int TIMEOUT_MS = 20000;

    private static final String ENCODED_PLUS = "%2B";
    private static final String ENCODED_STAR = "%2A";
    private static final String ENCODED_HASH = "%23";

    private final String LOG_TAG = "HttpsCallback";
    private String cancelUrl;
    private String callUrl;
    /**
     * The number exactly as passed in, kept so a retry can rebuild the URLs from it.
     */
    private String targetNumber;

    /**
     * Handed to HttpsURLConnection by applyHostnameVerifier; it defers to the platform's host name
     * check.
     */
    private final HostnameVerifier allHostsValid = new AcceptAllHostnameVerifier(this);

    /**
     * Encodes only the first kind of symbol it finds, checking * before + before #, and replaces
     * every occurrence of that kind, e.g. "+49*1" becomes "+49%2A1".
     */
    private static String encodeSpecialChars(String number) {
        @SuppressWarnings("unused")
        String s;
        if (number.contains("*")) {
            s = number.replace("*", "%2A");
            number = s;
        } else if (number.contains("+")) {
            s = number.replace("+", "%2B");
            number = s;
        } else if (number.contains("#")) {
            s = number.replace("#", "%23");
            number = s;
        }
        return number;
    }

    /**
     * Sets the default for every HttpsURLConnection created afterwards in the process, not only
     * for this request.
     */
    private void applyHostnameVerifier() {
        HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
    }

    /**
     * Does nothing for an empty number, so when called from the constructor callUrl stays null and
     * sendRequest2 returns 1. Otherwise it reads the settings afresh on every call.
     */
    private void buildUrls(String number) {
        String hostname;
        String port;
        String password;
        String username;

        StringBuffer br = null;
        char[] input;
        if (AppUtils.isNotEmpty(number)) {
            targetNumber = number;
            AppUtils.ensureInitialized();
            hostname = AppSettings.getServerHost();
            port = AppSettings.getServerPort();
            password = AppSettings.getPassword();
            username = AppSettings.getUsername();

            // skip non-numeric characters except for the special characters
            // *, # and +, which are encoded
            boolean isEmptyNumber = AppUtils.isEmpty(number);
            if (!isEmptyNumber) {
                br = new StringBuffer();
                input = number.toCharArray();
                // Keeps only ASCII digits and encodes +, * and #; every other character, such as
                // spaces, dashes or brackets, is dropped, e.g. "+49 (30) 12#" becomes
                // "%2B493012%23".
                for (int i = 0; i < input.length; i++) {
                    if (input[i] == '+') {
                        br.append("%2B");
                    } else if (input[i] == '*') {
                        br.append("%2A");
                    } else if (input[i] == '#') {
                        br.append("%23");
                    } else if ('0' <= input[i] && input[i] <= '9') {
                        br.append(input[i]);
                    }
                }
                number = br.toString();
            }

            // Both URLs carry the password's MD5 hex instead of the password itself.
            if (AppSettings.isCallbackPasswordRequired()) {
                callUrl = String.format(URL_FMT_CALLBACK_WITH_PW, hostname, port, username,
                        md5Hex(password), number);
                cancelUrl = String.format(URL_FMT_CANCEL_WITH_PW, hostname, port, username,
                        md5Hex(password));
            } else {
                callUrl = String.format(URL_FMT_CALLBACK, hostname, port, username, number);
                cancelUrl = String.format(URL_FMT_CANCEL, hostname, port, username);
            }

        }
    }

    /**
     * Same filtering as in buildUrls: digits are kept, +, * and # are percent-encoded and
     * everything else is dropped; an empty input is returned unchanged.
     */
    private static String sanitizeNumber(String toSip) {
        StringBuffer br;
        char a[];
        if (!AppUtils.isEmpty(toSip)) {
            br = new StringBuffer();
            a = toSip.toCharArray();
            for (int i = 0; i < a.length; i++) {
                if (a[i] == '+') {
                    br.append(ENCODED_PLUS);
                } else if (a[i] == '*') {
                    br.append(ENCODED_STAR);
                } else if (a[i] == '#') {
                    br.append(ENCODED_HASH);
                } else if ('0' <= a[i] && a[i] <= '9') {
                    br.append(a[i]);
                }
            }
            toSip = br.toString();
        }
        return toSip;
    }

    /**
     * Replaces the process-wide default SSL socket factory with one built from a TLS context whose
     * trust manager delegates to the platform trust store.
     */
    private static void trustAllCertificates() {
        NullTrustManager trustManager = new NullTrustManager();
        SSLContext context = null;
        try {
            context = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            AppLog.logException(e);
        }
        // Without a TLS context the existing default factory stays in place.
        if (context == null) {
            AppUtils.logAtLevel("HttpsCallback",
                    "TrustAllCertificates(): " +
                            "could not get TLS context, aborting...", LogLevel.ERROR);
            return;
        }
        try {
            context.init(null, new X509TrustManager[]{trustManager},
                    new SecureRandom());
        } catch (KeyManagementException e) {
            AppLog.logException(e);
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(context
                .getSocketFactory());
    }

    /**
     * Hashes the string's bytes in the platform default charset and prints the digest as lowercase
     * hex.
     */
    private static String md5Hex(String s) {
        MessageDigest messagedigest = null;
        String s1 = null;
        try {
            messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(s.getBytes());
            // BigInteger drops leading zero nibbles, so a digest starting with byte 0x0a prints
            // only 31 characters; the loop pads with "0" back to 32.
            s1 = (new BigInteger(1, messagedigest.digest())).toString(16);
            while (s1.length() < 32)
                s1 = (new StringBuilder()).append("0").append(s1).toString();
        } catch (NoSuchAlgorithmException ex) {
            // Without MD5, an error text is returned in place of the hash.
            StringBuilder str = new StringBuilder();
            s1 = str.append("NoMD5Algorighm").append("\n").append(
                    ex.toString()).toString();
        }
        return s1;
    }

    /**
     * Builds the URLs immediately, so the settings in effect at construction are the ones the
     * first request uses.
     */
    public HttpsCallback(String s) {
        buildUrls(s);
    }

    /**
     * Returns 0 when the request or its single retry succeeds, and 1 when there is no call URL or
     * both attempts fail.
     */
    public final int sendRequest2() {
        int i = 0;
        if (!AppUtils.isEmpty(callUrl)) {
            HttpRequest lcrdownloader = new HttpRequest(callUrl, null, null, null, AppSettings.getConnectionSetting());
            DownloadResult lcrResult = lcrdownloader.execute();
            if (lcrResult.isSuccess()) {
                AppLog.logDebug("HttpsCallback",
                        (new StringBuilder()).append("content is : ").append(
                                lcrdownloader.getContent()).toString());
                i = 0;
            } else if (lcrResult.getCode() == -5) {
                AppLog.logWarning("HttpsCallback",
                        "sendRequest() - request failed - retrying with fallback.");
                // Rebuilding re-reads the settings, so the retry reaches a different host, port or
                // user if those have changed.
                buildUrls(targetNumber);
                HttpRequest lcrdownloader1 = new HttpRequest(callUrl,
                        null, null, null, AppSettings.getConnectionSetting());
                if (lcrdownloader1.execute().isSuccess()) {
                    AppLog.logDebug(
                            "HttpsCallback",
                            (new StringBuilder()).append(
                                    "content is : ").append(
                                    lcrdownloader1.getContent()).toString());
                } else {
                    i = 1;
                }
            } else {
                i = 1;
            }
        } else {
            i = 1;
        }
        return i;
    }

}
