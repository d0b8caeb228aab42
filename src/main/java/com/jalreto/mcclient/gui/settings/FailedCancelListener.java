/*
 * Negative-button listener of the OTA failure dialog when manual setup is not allowed; clicking
 * only cancels the dialog.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

final class FailedCancelListener implements DialogInterface.OnClickListener {
    final OtaFailedDialog dialog;

    FailedCancelListener(OtaFailedDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
