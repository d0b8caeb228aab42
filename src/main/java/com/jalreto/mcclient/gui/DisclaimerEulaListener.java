package com.jalreto.mcclient.gui;

import android.app.AlertDialog;
import android.widget.Button;

import com.jalreto.mcclient.service.AppLog;

/**
 * Listener class to handle bottom reached callback of the 
 * <code>DisclaimerDialog</code>. This activates the buttons.
 * It is Not thread-safe. 
 */
final class DisclaimerEulaListener implements EulaScrollCallback {
	
	/** The parent dialog object.  */
	final DisclaimerDialog dialog;
		 
	/**
	 * Constructor.
	 * 
	 * @param d The parent <code>DisclaimerDialog</code>
	 */
	DisclaimerEulaListener(DisclaimerDialog d) {
		dialog = d;

	}

	/**
	 * Listener method implementation.
	 */
	@Override
	public void onEulaBottomReached() {
		AppLog.logDebug("DisclaimerDialog", "EULA bottom reached.");
		
		// Enable buttons
		try {
			// The buttons are only enabled once the end of the EULA is reached. Any failure, such
			// as the inner dialog or a button being null, is caught and printed so the scroll
			// callback never throws.
			Button accept = dialog.dialog
					.getButton(AlertDialog.BUTTON_POSITIVE);
			
			Button decline = dialog.dialog
					.getButton(AlertDialog.BUTTON_NEGATIVE);
			
			accept.setEnabled(true);
			decline.setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
