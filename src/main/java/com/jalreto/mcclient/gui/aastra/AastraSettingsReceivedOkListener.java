/*
 * Applies the settings from the received SMS when the user confirms. It then shows the restart
 * prompt if settings were found, or the failure notice if not.
 */
package com.jalreto.mcclient.gui.aastra;

import android.content.DialogInterface;

import com.jalreto.mcclient.service.AppLog;

/**
 * OK listener 
 * The user clicked the OK button
 *
 */
final class AastraSettingsReceivedOkListener implements DialogInterface.OnClickListener {
	final AastraSettingsReceivedDialog dialog;
	
	AastraSettingsReceivedOkListener(AastraSettingsReceivedDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface di, int which) {
		if (dialog.logEnabled) {
			AppLog.logDebug(dialog.logTag, "OK key pressed");
		}
		// The DialogInterface argument is never used, which lets handlePendingSms call this method
		// with null.
		boolean foundSettings = new AastraSmsSettings(dialog.context).applyReceivedSettings();
		AastraSettingsDialog settingsDialog = new AastraSettingsDialog(dialog.context);
		
		settingsDialog.showRestartOrFailureDialog(foundSettings);
	}
}
