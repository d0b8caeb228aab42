/*
 * Runnable that shows the OTA download failure alert, asking whether to configure the account
 * manually. Retry cancels it and restarts the download with the same retry flag through
 * RetryListener. The negative button is chosen once, when the dialog is built, and either opens
 * the manual settings dialog or only cancels.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.AlertDialog;
import android.content.Context;

import com.jalreto.features.AppUtils;
import com.nordemex.nfonclient.gui.R;

final class OtaFailedDialog implements Runnable {
    final OtaDownloadHelper host;
    final Context context;
    final boolean retry;

    OtaFailedDialog(OtaDownloadHelper host, Context context, boolean retry) {
        this.host = host;
        this.context = context;
        this.retry = retry;
    }

    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(context.getString(R.string.ota_download_failed) + " " +
                           context.getString(R.string.configure_ota_url_manually) + "?");
        // Not cancelable, so the user has to pick one of the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.retry, new RetryListener(this));
        // When manual setup is allowed the negative button opens it; otherwise it only cancels.
        if (AppUtils.isManualSetupAllowed())
            builder.setNegativeButton(R.string.manually, new ManualSetupListener(this));
        else
            builder.setNegativeButton(R.string.dialog_cancel, new FailedCancelListener(this));
        // A failure to create or show the alert is logged and not rethrown.
        try {
            builder.create().show();
        } catch (Exception ex) {
            AppUtils.log("OtaDownloadHelper", ex);
        }
    }
}
