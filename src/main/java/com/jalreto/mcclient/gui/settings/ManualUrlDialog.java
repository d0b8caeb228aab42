/*
 * Builds and shows the manual account settings dialog, packaged as a Runnable so it can run on the
 * thread that owns the UI. It inflates a form with registrar, port, username and password fields
 * and prefills each from AppSettings. OK is wired to ManualUrlOkListener, which reads the four
 * fields when pressed, and Cancel to ManualUrlCancelListener.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.nordemex.nfonclient.gui.R;

final class ManualUrlDialog implements Runnable {
    final OtaDownloadHelper host;
    final Context context;

    ManualUrlDialog(OtaDownloadHelper host, Context context) {
        this.host = host;
        this.context = context;
    }

    public void run() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.ota_url_manual_settings, null);
        EditText registrarText = (EditText) view.findViewById(R.id.ota_url_manual_registrar);
        EditText portText = (EditText) view.findViewById(R.id.ota_url_manual_port);
        EditText usernameText = (EditText) view.findViewById(R.id.ota_url_manual_username);
        EditText passwordText = (EditText) view.findViewById(R.id.ota_url_manual_password);
        String registrar = AppSettings.getRegistrar();
        // Only non-empty stored values are copied in, so an unset value leaves the field at its
        // layout default.
        if (AppUtils.isNotEmpty(registrar))
            registrarText.setText(registrar);
        String port = AppSettings.getPort();
        if (AppUtils.isNotEmpty(port))
            portText.setText(port);
        String username = AppSettings.getUsername();
        if (AppUtils.isNotEmpty(username))
           usernameText.setText(username);
        String password = AppSettings.getPassword();
        if (AppUtils.isNotEmpty(password))
            passwordText.setText(password);
        AlertDialog.Builder builder = AppUtils.createDialogBuilder(context);
        builder.setView(view);
        // Not cancelable, so the dialog closes only through OK or Cancel, not the back key or a
        // touch outside.
        builder.setCancelable(false);
        builder.setPositiveButton(
         R.string.dialog_ok, new ManualUrlOkListener(this, registrarText, portText,
                                 usernameText, passwordText));
        builder.setNegativeButton(R.string.dialog_cancel, new ManualUrlCancelListener(this));
        // Any exception from creating or showing the dialog is logged and swallowed, so the caller
        // carries on without a dialog.
        try {
            builder.create().show();
        } catch (Exception ex) {
            AppUtils.log("OtaDownloadHelper", ex);
        }
    }
}
