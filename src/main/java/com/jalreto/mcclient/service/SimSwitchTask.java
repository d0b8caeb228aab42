/*
 * Builds a SIM-switch URL from settings and a phone number, sends it over HTTPS and judges the
 * reply. The constructor builds the URL for the original number. startSearch rebuilds it for the
 * new number and starts one worker thread running SwitchRunnable, which calls sendSwitchRequest
 * and posts the outcome to resultHandler. The URL lives in a static field, so every instance
 * shares it and the last buildQueryUrl call wins.
 */
package com.jalreto.mcclient.service;

import android.os.Handler;

import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.features.AppUtils;

import java.math.BigInteger;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

/** Sends a SIM-switch request so that the server uses the client's new phone number. */
public final class SimSwitchTask {
    private static final String URL_FMT_MTS_NO_PORT =
        "https://%s/mts/changesim?newphonenum=%s&dir=%s";
    private static final String URL_FMT_MTS_WITH_PORT =
        "https://%s:%s/mts/changesim?newphonenum=%s&dir=%s";
    private static final String URL_FMT_CC =
        "https://%s:%s/cc.cgi?action=s_gsm&user=%s&gsm=%s";
    private static final String URL_FMT_CC_WITH_PW =
        "https://%s:%s/cc.cgi?action=s_gsm&user=%s&pw=%s&gsm=%s";
    private static final int TIMEOUT_MS = 20 * 1000;

	/**
	 * Non-null while a request is pending; SwitchResultHandler clears it so that the next
	 * startSearch can start a new thread.
	 */
	public Thread searchThread;
	static String queryUrl;

    /** Unique class TAG. */
    static String TAG = "SimTravelling";

    final String originalNumber;

    String newNumber;

    /**
     * Always false here, because the only constructor sets it so; SwitchResultHandler reads it.
     */
    final boolean fallbackEnabled;

    /** Creates task to switch SIPs with 'normal' behavior. */
    public SimSwitchTask(final String originalNumber) {
        this.originalNumber = originalNumber;
        this.fallbackEnabled = false;
        buildQueryUrl(originalNumber);
    }

	private final Runnable searchRunnable = new SwitchRunnable(this);

	/**
	 * A plain Handler binds to the Looper of the thread that builds the task, so construction must
	 * happen on a thread with a Looper, and results are handled on that thread.
	 */
	final Handler resultHandler = new SwitchResultHandler(this);

	private final HostnameVerifier hostnameVerifier = new AllowAllHostnameVerifier(this);

	/** Sends a SIM-switch request to the SIP server, returning a result object upon completion. */
	public static DownloadResult sendSwitchRequest() {
        DownloadResult downloadResult;

        // An empty URL is reported as status -4 without any network request.
        if (!AppUtils.isEmpty(queryUrl)) {
            HttpRequest httpRequest =  new HttpRequest(queryUrl, null, null, null, AppSettings.getHttpsRequestOption());

            downloadResult = httpRequest.execute();
            // A failed download keeps its own status; only a successful one has its reply checked
            // for the word successfully.
            if (downloadResult.isSuccessful()) {
                AppLog.logDebug(TAG, "content is: " + httpRequest.getContent());
                String content = httpRequest.getContent();
                if (AppUtils.isNotEmpty(content)) {
                 	String msg = content.replace(" ##", "");
                	String responseMsg = msg;
                	if (responseMsg.contains("<message>")) {
                		// The reply text is the part after the first message tag, trimmed and cut
                		// at the next closing tag; for " <r><message> Changed successfully
                		// </message></r>" this gives "Changed successfully ".
                		String data[] = responseMsg.split("<message>");
                		responseMsg = data[1];
                		if (AppUtils.isNotEmpty(responseMsg)) {
                			responseMsg = responseMsg.trim();
                			int index  = responseMsg.indexOf("</");
                			responseMsg = responseMsg.substring(0, index);
                		}
                	}
                	AppLog.logDebug(TAG, "responseMsg: " + responseMsg);
                    // Any reply without successfully, including one with no message tag, becomes
                    // status -2 carrying that text, while an empty body keeps the success.
                    if (!responseMsg.contains("successfully")) {
                    	downloadResult = new DownloadResult(-2, responseMsg);
                    }
                }
            }
        } else {
            downloadResult = new DownloadResult(-4);
        }

        return downloadResult;
    }

    private static String escapeSpecialChars(String originalPhoneNumber) {
        // Only the first of the three characters found is encoded, checked in the order *, + and
        // #; for example, "+12*3" becomes "+12%2A3".
        if (originalPhoneNumber.contains("*")) {
        	originalPhoneNumber = originalPhoneNumber.replace("*", "%2A");
        } else if (originalPhoneNumber.contains("+")) {
        	originalPhoneNumber = originalPhoneNumber.replace("+", "%2B");
        } else if (originalPhoneNumber.contains("#")) {
        	originalPhoneNumber = originalPhoneNumber.replace("#", "%23");
        }
        return originalPhoneNumber;
    }

    private void installHostnameVerifier() {
    	HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
    }

    private static void installTrustAllCertificates() {
        SSLContext sslContext = null;
        TrustAllManager trustManager = new TrustAllManager();
        try {
            sslContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            AppLog.logException(e);
        }
        try {
            sslContext.init(null, new X509TrustManager[]{trustManager}, new SecureRandom());
        } catch (KeyManagementException e) {
            AppLog.logException(e);
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }

    static void buildQueryUrl(String phoneNumber) {
        AppLog.logDebug(TAG, "the new phone number is: " + phoneNumber);
        // "AMC" clients, matched ignoring case, use the MTS changesim URL; all others use the
        // cc.cgi URL on the SIP registrar.
        if (MCClient.clientType.equalsIgnoreCase("AMC")) {
            String directory = AppSettings.getMtsDirectory();
            String host = AppSettings.getMtsHost();
            String port = AppSettings.getMtsPort();
            String outMobilePrefix = AppSettings.getOutMobilePrefix();
            String countryCode = AppSettings.getCountryCode();

            // A leading + becomes the country code plus the mobile prefix, or "00" when both are
            // empty; with empty settings, "+4930123" becomes "004930123".
            if (!AppUtils.isEmpty(phoneNumber) && phoneNumber.startsWith("+")) {
                String prefix = countryCode + outMobilePrefix;
                if (!AppUtils.isEmpty(prefix)) {
                    phoneNumber = prefix + phoneNumber.substring(1);
                } else {
                    phoneNumber = "00" + phoneNumber.substring(1);
                }
            }

            if (!AppUtils.isEmpty(port)) {
                queryUrl = String.format(URL_FMT_MTS_WITH_PORT,
                    host,
                    port,
                    phoneNumber,
                    directory);
            } else {
                queryUrl = String.format(URL_FMT_MTS_NO_PORT,
                        host,
                        phoneNumber,
                        directory);
            }
        } else {
            String registration = AppSettings.getRegistrar();
            String port = String.valueOf(AppSettings.getRegistrarPort());
            String callerPassword = AppSettings.getPassword();
            String callerId = AppSettings.getUsername();

            AppLog.logDebug("SimTravelling", "---- registration@init: " + registration
                    + "---- port@init: " + port + " calleeUsername: " + phoneNumber
                    + "; callerPassword: " + (AppUtils.isEmpty(callerPassword) ? "" : "****"));
            // The number is escaped before it goes into the URL, and the finished URL is escaped
            // again below.
            phoneNumber = escapeSpecialChars(phoneNumber);
            if (AppSettings.isPasswordInSimSwitch()) {
                queryUrl = String.format(URL_FMT_CC_WITH_PW,
                    registration,
                    port,
                    callerId,
                    md5Hex(callerPassword),
                    phoneNumber);
            } else {
                queryUrl = String.format(URL_FMT_CC,
                        registration,
                        port,
                        callerId,
                        phoneNumber);
            }
            AppLog.logDebug("HttpsCallback", "---- mQueryString@init: " + queryUrl);
        }
        // Applies to every query, so in the MTS branch this is the only encoding the number gets.
        queryUrl = escapeSpecialChars(queryUrl);
        AppLog.logDebug(TAG, "---- mQueryString@init: " + queryUrl);
    }

    private static String md5Hex(String password) {
    	String md5Token;
        if (AppUtils.isEmpty(password)) {
        	md5Token = "";
		} else {
		    try {
		        MessageDigest m = MessageDigest.getInstance("MD5");
		        m.update(password.getBytes());
		        // Signum 1 keeps the digest positive. toString drops leading zeros, so the loop
		        // pads back to 32 hex digits; a digest starting with byte 0x0a gives 31 digits and
		        // gets one zero.
		        BigInteger biToken = new BigInteger(1, m.digest());
		        md5Token = biToken.toString(16);
		        while(md5Token.length() < 32) {
		            md5Token = "0" + md5Token;
		        }
		    } catch (NoSuchAlgorithmException e) {
		        md5Token = "NoMD5Algorighm" + "\n" + e.toString();
		    }
		}
		return md5Token;
	}

    /** Starts the SIP-switch task. */
	public final void startSearch(final String number) {
		// newNumber and the URL are updated even when a thread is already running, and that thread
		// reads newNumber again if it retries.
		newNumber = number;
		buildQueryUrl(number);
		// At most one worker runs per task; a second call while one is pending starts nothing new.
		if (searchThread == null) {
			searchThread = new Thread(searchRunnable);
			AppLog.logDebug(TAG, "mSearchThread start!!!!");
			searchThread.start();
		}
	}
}
