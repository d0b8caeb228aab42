/*
 * Runnable that shows the PIN prompt for the redirect server. It reuses the redirect server dialog
 * layout and turns its field into a numeric PIN entry. OK passes the typed PIN to PinOkListener,
 * whose thread sends it with the stored accountName and serverUrl; manualFallback becomes the
 * retry flag of any later failure dialog.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalreto.features.AppUtils;
import com.nordemex.nfonclient.gui.R;

final class RedirectPinDialog implements Runnable {
    final OtaDownloadHelper host;
    final Context context;
    final String accountName, serverUrl;
    final boolean manualFallback;

    RedirectPinDialog(OtaDownloadHelper host, Context context, String accountName,
                      String serverUrl, boolean manualFallback) {
        this.host = host;
        this.context = context;
        this.accountName = accountName;
        this.serverUrl = serverUrl;
        this.manualFallback = manualFallback;
    }

    public void run() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.redirect_server_ota_dialog, null);
        final EditText pinEdit = (EditText) dialogView.findViewById(R.id.redir_server_dlg_phonenr_field);
        TextView pinLabel = (TextView) dialogView.findViewById(R.id.redir_server_dlg_phonenr_label);

        // A numeric input type limits the soft keyboard to digits.
        pinEdit.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        // The label is relabelled for the PIN only when the layout provides it.
        if (pinLabel != null)
            pinLabel.setText(context.getString(R.string.settings_redirect_server_pin_label) + ":");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        builder.setTitle(R.string.menu_ota_download);

        builder.setPositiveButton(
            R.string.dialog_ok, new PinOkListener(this, pinEdit));
        // Not cancelable: the dialog closes only through OK or Cancel.
        builder.setCancelable(false).setNegativeButton(
                R.string.dialog_cancel, new PinCancelListener(this));

        // A failure to create or show the dialog is logged and swallowed.
        try {
            builder.create().show();
        } catch (Exception ex) {
            AppUtils.log("OtaDownloadHelper", ex);
        }
    }
}
