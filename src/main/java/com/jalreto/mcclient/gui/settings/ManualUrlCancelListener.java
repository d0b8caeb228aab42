/*
 * Cancel-button listener of the manual settings dialog; it cancels the dialog without saving any
 * of the entered fields.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

final class ManualUrlCancelListener implements DialogInterface.OnClickListener {
    final ManualUrlDialog dialog;

    ManualUrlCancelListener(ManualUrlDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
