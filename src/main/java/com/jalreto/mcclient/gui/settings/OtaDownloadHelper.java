package com.jalreto.mcclient.gui.settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalreto.features.AppUtils;
import com.jalreto.features.DialerConstants;
import com.jalreto.mcclient.AppSettings;
import com.nordemex.nfonclient.gui.R;

/**
 * Provisioning over the air: the redirect server names the account of this client and the URL of
 * its configuration, asking for a PIN first when it wants one; the configuration is then
 * downloaded into the settings. The dialogs of the chain are posted to the UI thread.
 */
public final class OtaDownloadHelper {

    /**
     * Receives the result text of a download in place of a dialog.
     */
    public interface StatusListener {
        void onStatusChanged(String status);
    }

    private static final String TAG = "OtaDownloadHelper";

    final Context context;
    final String redirectUrl;
    final String callingNumber;
    final Handler uiHandler;
    /** Takes the status messages of the download. */
    final Handler handler;
    /** Shows the result messages on the UI thread. */
    final Handler dialogListener;
    final StatusListener statusListener;

    /**
     * @param context context of the dialogs and settings
     * @param redirectUrl base URL of the redirect server
     * @param statusListener receives the result text, or null to show it in a dialog
     */
    public OtaDownloadHelper(final Context context, final String redirectUrl,
            final StatusListener statusListener) {
        this.context = context;
        this.redirectUrl = redirectUrl;
        this.callingNumber = AppSettings.getCallingNumber();
        this.statusListener = statusListener;
        uiHandler = new Handler(Looper.getMainLooper());
        dialogListener = uiHandler;
        handler = new OtaMessageHandler(this, Looper.getMainLooper());
    }

    /**
     * Starts a download: from the configured URL when useConfigUrl is set and there is one, else
     * through the redirect server.
     *
     * @param retry whether a failure offers to try again
     */
    public void startOtaDownload(final Context ctx, final boolean retry, final boolean useConfigUrl) {
        final String configUrl = AppSettings.getConfigUrl();
        if (useConfigUrl && AppUtils.isNotEmpty(configUrl)) {
            new Thread(TAG) {
                @Override
                public void run() {
                    applyOtaUrl(configUrl);
                }
            }.start();
        } else if (AppUtils.isEmpty(redirectUrl)) {
            handler.sendEmptyMessage(3);
        } else {
            new RedirectAuthThread(this, "OtaDownloadHelper-RedirectAuth", retry).start();
        }
    }

    /**
     * Downloads the configuration from the URL, which is stored already, into the settings and
     * reports the result; on a failure the failure dialog is shown. Runs on a worker thread.
     */
    void applyOtaUrl(final String url) {
        try {
            trustServers();
            AppUtils.downloadConfiguration(context, false, false);
            handler.obtainMessage(1, context.getString(R.string.download_succeed)).sendToTarget();
        } catch (Exception e) {
            AppUtils.log(TAG, "applyOtaUrl(" + url + "): ", e);
            showOtaFailedDialog(this, context, true);
        }
    }

    /**
     * Stores the account entered by hand.
     */
    void saveManualSettings(final String registrar, final String port, final String user,
            final String password) {
        SettingsStore.saveValue(context, SipSettingKeys.registrarHost, registrar);
        SettingsStore.saveValue(context, SipSettingKeys.registrarPort, port);
        SettingsStore.saveValue(context, SipSettingKeys.sipUsername, user);
        SettingsStore.saveValue(context, SipSettingKeys.sipPassword, password);
    }

    /**
     * Tells the redirect server the number of this client.
     *
     * @return the name of the account, "" if the server does not know the client or fails
     */
    static String authenticateWithServer(final OtaDownloadHelper host) {
        return get(host.redirectUrl + "/auth?number=" + encode(host.callingNumber) + "&device="
                + encode(AppUtils.getDeviceIdentifier()));
    }

    /**
     * @return the reply of the server: the configuration URL, "NOT-FOUND" or "NEED-PIN"; "" on a
     *         failure
     */
    static String requestOtaUrl(final OtaDownloadHelper host, final String url, final String account) {
        return get(url + "/url?account=" + encode(account));
    }

    /**
     * @return the reply of the server: the configuration URL, "WRONG-PIN" or "PIN-CLOSE"; "" on a
     *         failure
     */
    static String requestOtaUrlWithPin(final OtaDownloadHelper host, final String pin,
            final String account, final String url) {
        return get(url + "/url?account=" + encode(account) + "&pin=" + encode(pin));
    }

    /**
     * Asks the vendor portal for the configuration URL of the calling number and applies it.
     */
    static void tryAastraPortal(final OtaDownloadHelper host) {
        final String url = requestOtaUrl(host, DialerConstants.DEPLOYMENT_URL, host.callingNumber);
        if (AppUtils.isEmpty(url) || "NOT-FOUND".equalsIgnoreCase(url)) {
            showOtaFailedDialog(host, host.context, false);
        } else {
            SettingsStore.saveOtaUrl(host.context, url);
            host.applyOtaUrl(url);
        }
    }

    static void showManualUrlDialog(final OtaDownloadHelper host, final Context context) {
        host.uiHandler.post(new ManualUrlDialog(host, context));
    }

    static void showOtaFailedDialog(final OtaDownloadHelper host, final Context context,
            final boolean retry) {
        host.uiHandler.post(new OtaFailedDialog(host, context, retry));
    }

    static void showRedirectPinDialog(final OtaDownloadHelper host, final Context context,
            final String accountName, final String serverUrl, final boolean manualFallback) {
        host.uiHandler.post(new RedirectPinDialog(host, context, accountName, serverUrl, manualFallback));
    }

    /**
     * @return the body of the reply, trimmed, or "" on a failure
     */
    private static String get(final String url) {
        try {
            trustServers();
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"));
            final StringBuilder body = new StringBuilder();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                body.append(line).append('\n');
            }
            reader.close();
            return body.toString().trim();
        } catch (IOException e) {
            AppUtils.log(TAG, "get(" + url + "): ", e);
            return "";
        }
    }

    private static String encode(final String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * When the certificate check is off, HTTPS connections accept every server certificate and
     * host name.
     */
    private static void trustServers() {
        if (AppSettings.isCertificateCheckEnabled()) {
            return;
        }
        try {
            final SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, new TrustManager[] { new X509TrustManager() {
                public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
                }

                public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            } }, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                public boolean verify(final String hostname, final SSLSession session) {
                    return true;
                }
            });
        } catch (GeneralSecurityException e) {
            AppUtils.log(TAG, "trustServers(): ", e);
        }
    }
}
