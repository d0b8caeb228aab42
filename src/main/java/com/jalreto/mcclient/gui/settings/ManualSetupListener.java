/*
 * Negative-button listener of the OTA failure dialog when manual setup is allowed: it cancels that
 * dialog, then asks OtaDownloadHelper to show the manual settings dialog with the same host and
 * context.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

final class ManualSetupListener implements DialogInterface.OnClickListener {
    final OtaFailedDialog dialog;

    ManualSetupListener(OtaFailedDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        OtaDownloadHelper.showManualUrlDialog(dialog.host, dialog.context);
    }
}
