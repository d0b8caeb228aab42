/*
 * Runnable, posted to the UI handler by RedirectServerThread, that shows a non-cancelable "Wrong
 * Pin!" alert whose OK button reopens the PIN prompt through WrongPinOkListener.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.AlertDialog;

import com.jalreto.features.AppUtils;
import com.nordemex.nfonclient.gui.R;

final class WrongPinDialog implements Runnable {
    final RedirectServerThread thread;

    WrongPinDialog(RedirectServerThread thread) {
        this.thread = thread;
    }

    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(thread.listener.pinTask.context);
        builder.setMessage("Wrong Pin!").setCancelable(false).setNegativeButton(R.string.dialog_ok,
               new WrongPinOkListener(this));
        // A failure to show the alert is logged and swallowed.
        try {
            builder.create().show();
        } catch (Exception ex) {
            AppUtils.log("OtaDownloadHelper", ex);
        }
    }
}
