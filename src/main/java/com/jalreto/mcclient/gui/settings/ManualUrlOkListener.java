/*
 * OK-button handler of the manual settings dialog: it reads the four text fields, resets the
 * registrars, cancels the dialog and hands the values to the OtaDownloadHelper to save.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;
import android.widget.EditText;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.sip.RegistrarManager;

final class ManualUrlOkListener implements DialogInterface.OnClickListener {
    final ManualUrlDialog parent;
    final EditText registrarText, portText, usernameText, passwordText;

    ManualUrlOkListener(ManualUrlDialog parent, EditText registrarText, EditText portText,
                        EditText usernameText, EditText passwordText) {
        this.parent = parent;
        this.registrarText = registrarText;
        this.portText = portText;
        this.usernameText = usernameText;
        this.passwordText = passwordText;
    }

    public void onClick(DialogInterface dialog, int id) {
        // Values are passed on exactly as typed, empty strings included; nothing is validated
        // here.
        String registrar = registrarText.getText().toString();
        // The registrar reset happens before saveManualSettings receives the new values.
        RegistrarManager.getInstance().resetRegistrars();
        String port = portText.getText().toString();
        String username = usernameText.getText().toString();
        String password = passwordText.getText().toString();
        dialog.cancel();
        parent.host.saveManualSettings(registrar, port, username, password);
        // The restart flag is set only after the new values have been handed over, and only when
        // AppUtils reports that a restart is needed.
        if (AppUtils.isRestartNeeded())
            AppSettings.setRestartRequired(true);
    }
}
