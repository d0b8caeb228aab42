/*
 * Background thread that sends the entered PIN and account name to the redirect server and acts on
 * the reply stored in PinOkListener's result. An empty reply shows the failure dialog and
 * PIN-CLOSE shows a wrong-PIN message. WRONG-PIN posts a dialog that lets the user try again, and
 * any other reply is saved and applied as the OTA URL.
 */
package com.jalreto.mcclient.gui.settings;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.AppSettings;
import com.nordemex.nfonclient.gui.R;

final class RedirectServerThread extends Thread {
    final PinOkListener listener;

    RedirectServerThread(PinOkListener listener, String str) {
        super(str);
        this.listener = listener;
    }

    public void run() {
        listener.result = OtaDownloadHelper.requestOtaUrlWithPin(listener.pinTask.host,
               listener.pin, listener.pinTask.accountName, listener.pinTask.serverUrl);
        if (AppUtils.isEmpty(listener.result)) {
            AppUtils.log("OtaDownloadHelper", "useRedirectServer(): getting ota url from server failed!",
                         LogLevel.WARNING);
            OtaDownloadHelper.showOtaFailedDialog(listener.pinTask.host, listener.pinTask.host.context,
                         listener.pinTask.manualFallback);
        } else {
            if ("PIN-CLOSE".equalsIgnoreCase(listener.result)) {
                // PIN-CLOSE only shows a message through the UI handler; no new PIN prompt
                // follows.
                AppUtils.showMessage(listener.pinTask.host.context,
                     listener.pinTask.host.context.getResources().getString(R.string.redirect_server_wrong_pin) + "! ",
                     listener.pinTask.host.uiHandler);
            } else {
                if ("WRONG-PIN".equalsIgnoreCase(listener.result)) {
                    // The dialog is posted to the host's UI handler because this code runs on a
                    // background thread.
                    listener.pinTask.host.uiHandler.post(new WrongPinDialog(this));
                } else {
                    // Same handling as the authenticated path: a restart flag when needed, then
                    // save, then apply, with errors only logged.
                    try {
                        if (AppUtils.isRestartNeeded())
                            AppSettings.setRestartRequired(true);
                        SettingsStore.saveOtaUrl(listener.pinTask.host.context, listener.result);
                        listener.pinTask.host.applyOtaUrl(listener.result);
                    } catch (Exception ex) {
                        AppUtils.log("OtaDownloadHelper", ex);
                    }
                }
            }
        }
    }
}
