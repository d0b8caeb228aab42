/*
 * Retry-button listener of the OTA failure dialog: it cancels the dialog and restarts the OTA
 * download with the dialog's context and retry flag, passing false as the third argument.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

final class RetryListener implements DialogInterface.OnClickListener {
    final OtaFailedDialog dialog;

    RetryListener(OtaFailedDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        dialog.host.startOtaDownload(dialog.context, dialog.retry, false);
    }
}
