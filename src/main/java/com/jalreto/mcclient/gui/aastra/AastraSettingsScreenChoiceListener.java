/*
 * Handles the log output choice on the settings screen. The selected item index, 0, 1 or 2,
 * becomes the AppLog output mode and is stored through SettingsStore.
 */
package com.jalreto.mcclient.gui.aastra;

import android.content.DialogInterface;

import com.jalreto.mcclient.gui.settings.SettingsStore;
import com.jalreto.mcclient.service.AppLog;

final class AastraSettingsScreenChoiceListener implements
     DialogInterface.OnClickListener {
	final AastraSettingsScreen aes;

	/**
	 * Simple constructor
	 * @param aastraSettingsScreen The instance of AastraSettingsScreen (the settings UI).
	 */
	AastraSettingsScreenChoiceListener(AastraSettingsScreen aastraSettingsScreen) {
		this.aes = aastraSettingsScreen;
	}
	/**
	 * Applies and stores the chosen log output mode.
	 */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	
        // which is the item position, and any other value changes nothing.
        // AastraSettingsScreen.getInstance() supplies the context for storing, so the settings
        // screen must exist when this runs.
        switch (which) {
            case 0:
            	AppLog.setOutputMode(0);
            	SettingsStore.storeLogOutputMode(AastraSettingsScreen.getInstance(), 0);
            	break;
            case 1:
            	AppLog.setOutputMode(1);
            	SettingsStore.storeLogOutputMode(AastraSettingsScreen.getInstance(), 1);
            	break;
            case 2:
            	// Only mode 2 logs the selection, and it does so before switching the mode.
            	AppLog.logDebug("AastraSettingsScreen", which + " is selected.");
            	AppLog.setOutputMode(2);
            	SettingsStore.storeLogOutputMode(AastraSettingsScreen.getInstance(), 2);
                break;
        }
    }
}
