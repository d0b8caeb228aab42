/*
 * Background thread that resolves the OTA configuration URL through a redirect server. It
 * authenticates to get an account name, then asks the server for that account's OTA URL. An empty
 * reply at either step shows the failure dialog. NOT-FOUND may fall back to the Aastra portal,
 * NEED-PIN opens the PIN dialog, and any other reply is saved and applied as the URL.
 */
package com.jalreto.mcclient.gui.settings;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.AppSettings;

final class RedirectAuthThread extends Thread {
    final OtaDownloadHelper host;
    final boolean retry;

    RedirectAuthThread(OtaDownloadHelper host, String str, boolean retry) {
        super(str);
        this.host = host;
        this.retry = retry;
    }

    public void run() {
        String accountName = OtaDownloadHelper.authenticateWithServer(host);
        // An empty or null account name means authentication failed; the failure dialog gets this
        // attempt's retry flag.
        if (AppUtils.isEmpty(accountName)) {
            AppUtils.log("OtaDownloadHelper", "useRedirectServer(): authentication with server failed!",
                         LogLevel.WARNING);
            OtaDownloadHelper.showOtaFailedDialog(host, host.context, retry);
        } else {
            // The account name is sent to the redirect URL held by the host.
            String otaUrl = OtaDownloadHelper.requestOtaUrl(host, host.redirectUrl, accountName);
            if (AppUtils.isEmpty(otaUrl)) {
                AppUtils.log("OtaDownloadHelper", "useRedirectServer(): getting ota url from server failed!",
                             LogLevel.WARNING);
                OtaDownloadHelper.showOtaFailedDialog(host, host.context, retry);
            } else {
                // "NOT-FOUND": the user is not configured on the redirect server.
                if ("NOT-FOUND".equalsIgnoreCase(otaUrl)) {
                    // First check if the Aastra portal fallback is activated:
                    if (AppUtils.isAastraPortalEnabled()) {
                        // If there is a calling number let's try to load the config from the Aastra portal:
                        if (AppUtils.isNotEmpty(host.callingNumber)) {
                            AppUtils.log("OtaDownloadHelper", "useRedirectServer(): User not configured on redirect " +
                                                                "server and calling number is not null=> trying Aastra portal next.",
                                         LogLevel.DEBUG);

                            // The portal path takes over entirely; the return skips the failure
                            // dialog below.
                            OtaDownloadHelper.tryAastraPortal(host);
                            return;
                        }
                    }
                    // Reached when the portal fallback is off or no calling number is known.
                    AppUtils.log("OtaDownloadHelper", "useRedirectServer(): getting ota url from server failed!",
                                 LogLevel.WARNING);
                    OtaDownloadHelper.showOtaFailedDialog(host, host.context, retry);
                } else if ("NEED-PIN".equalsIgnoreCase(otaUrl))
                    OtaDownloadHelper.showRedirectPinDialog(host, host.context, accountName,
                                                            host.redirectUrl, retry);
                else {
                    // Any other reply is taken as the OTA URL itself: it is persisted first, then
                    // applied, and an exception from either step is only logged, with no dialog.
                    try {
                        if (AppUtils.isRestartNeeded())
                            AppSettings.setRestartRequired(true);
                        SettingsStore.saveOtaUrl(host.context, otaUrl);
                        host.applyOtaUrl(otaUrl);
                    } catch (Exception ex) {
                        AppUtils.log("OtaDownloadHelper", ex);
                    }
                }
            }
        }
    }
}
