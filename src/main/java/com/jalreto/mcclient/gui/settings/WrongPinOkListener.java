/*
 * OK-button listener of the wrong-PIN alert: it cancels the alert and shows the PIN prompt again,
 * reusing the host, context, account name, server URL and fallback flag reached through the
 * thread, PinOkListener and RedirectPinDialog.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

final class WrongPinOkListener implements DialogInterface.OnClickListener {
    final WrongPinDialog parent;

    WrongPinOkListener(WrongPinDialog parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        OtaDownloadHelper.showRedirectPinDialog(parent.thread.listener.pinTask.host,
              parent.thread.listener.pinTask.host.context, parent.thread.listener.pinTask.accountName,
              parent.thread.listener.pinTask.serverUrl, parent.thread.listener.pinTask.manualFallback);
    }
}
