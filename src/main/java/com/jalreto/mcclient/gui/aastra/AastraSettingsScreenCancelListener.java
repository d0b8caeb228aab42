/*
 * Closes the dialog it is attached to by cancelling it.
 */
package com.jalreto.mcclient.gui.aastra;

import android.content.DialogInterface;

final class AastraSettingsScreenCancelListener implements
        DialogInterface.OnClickListener {
	final AastraSettingsScreen aes;

	/**
	 * Simple constructor
	 * @param aastraSettingsScreen The instance of AastraSettingsScreen (the settings UI).
	 */
	AastraSettingsScreenCancelListener(AastraSettingsScreen aastraSettingsScreen) {
		this.aes = aastraSettingsScreen;
	}
	/**
	 * Here, we should close the menu dialog.
	 */
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
    	// Unlike the other cancel listeners here, this one needs a real dialog; a null argument
    	// would throw a NullPointerException.
    	dialog.cancel();
    }
}
