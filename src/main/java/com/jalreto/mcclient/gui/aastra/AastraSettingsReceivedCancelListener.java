/*
 * Negative-button handler for AastraSettingsReceivedDialog; it does nothing, so cancelling leaves
 * the received settings unapplied.
 */
package com.jalreto.mcclient.gui.aastra;

import android.content.DialogInterface;

final class AastraSettingsReceivedCancelListener implements
		DialogInterface.OnClickListener {
	final AastraSettingsReceivedDialog dialog;

	AastraSettingsReceivedCancelListener(
			AastraSettingsReceivedDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {

	}
}
