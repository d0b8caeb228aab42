/*
 * Negative-button handler for AastraFactoryResetDialog; it does nothing itself, and
 * AastraFactoryResetKeyListener also calls it for BACK and HOME.
 */
package com.jalreto.mcclient.gui.aastra;

import android.content.DialogInterface;

final class AastraFactoryResetCancelListener implements
		DialogInterface.OnClickListener {
	final AastraFactoryResetDialog resetDialog;

	AastraFactoryResetCancelListener(AastraFactoryResetDialog factoryResetDialog) {
		this.resetDialog = factoryResetDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {

	}
}
