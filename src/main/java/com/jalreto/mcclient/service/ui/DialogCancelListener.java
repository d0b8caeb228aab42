/*
 * Handles the OK button of FmcAlertDialog: it closes the dialog and empties the collected text, so
 * the next message starts a fresh text.
 */
package com.jalreto.mcclient.service.ui;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    final FmcAlertDialog dialog;

    DialogCancelListener(FmcAlertDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        // close the dialog and clear the shown message
        arg0.cancel();
        dialog.message = "";
    }
}
