/*
 * Positive-button handler for AastraSettingsDialog that stops the client when the dialog was a
 * restart prompt.
 */
package com.jalreto.mcclient.gui.aastra;

import android.content.DialogInterface;

import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.AppLog;

/**
 * OK listener
 * 
 */
final class AastraSettingsDialogOkListener implements DialogInterface.OnClickListener {
	final AastraSettingsDialog aastraSettingsDialog;

	AastraSettingsDialogOkListener(AastraSettingsDialog aastraSettingsDialog) {
		this.aastraSettingsDialog = aastraSettingsDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (aastraSettingsDialog.logEnabled) {
			AppLog.logDebug(aastraSettingsDialog.logTag,
					"OK key pressed");
		}

		try {

			// This is false for the download failure dialog, where OK just closes it. Any
			// exception from stopClient is printed and dropped.
			if (aastraSettingsDialog.restartRequested) {
				MCClient.getInstance().stopClient();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
