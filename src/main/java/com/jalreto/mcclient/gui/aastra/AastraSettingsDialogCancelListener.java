/*
 * Negative-button handler for AastraSettingsDialog that takes no action;
 * AastraSettingsDialogKeyListener also calls it with a null dialog.
 */
package com.jalreto.mcclient.gui.aastra;

import android.content.DialogInterface;

final class AastraSettingsDialogCancelListener implements
		DialogInterface.OnClickListener {
	final AastraSettingsDialog aastraSettingsDialog;

	AastraSettingsDialogCancelListener(AastraSettingsDialog aastraSettingsDialog) {
		this.aastraSettingsDialog = aastraSettingsDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {

	}
}
