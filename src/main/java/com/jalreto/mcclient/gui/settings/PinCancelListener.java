/*
 * Cancel-button listener of the redirect-server PIN dialog; it cancels the dialog and no PIN
 * request is sent.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

final class PinCancelListener implements DialogInterface.OnClickListener {
    final RedirectPinDialog dialog;

    PinCancelListener(RedirectPinDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
