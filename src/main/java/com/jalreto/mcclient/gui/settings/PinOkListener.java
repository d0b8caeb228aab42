/*
 * OK-button handler of the PIN dialog: it captures the typed PIN, cancels the dialog and starts a
 * RedirectServerThread that sends the PIN off the UI thread.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;
import android.widget.EditText;

final class PinOkListener implements DialogInterface.OnClickListener {
    final RedirectPinDialog pinTask;
    final EditText pinField;
    /**
     * Both start empty; pin is set on click before the thread starts, and result is written by
     * that thread.
     */
    String pin, result;

    PinOkListener(RedirectPinDialog pinTask, EditText pinField) {
        this.pinTask = pinTask;
        this.pinField = pinField;
        this.pin = "";
        this.result = "";
    }

    public void onClick(DialogInterface dialog, int id) {
        pin = pinField.getText().toString();
        dialog.cancel();
        new RedirectServerThread(this, "OtaDownloadHelper-RedirectServer").start();
    }
}
