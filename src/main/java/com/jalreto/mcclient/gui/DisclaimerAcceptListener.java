package com.jalreto.mcclient.gui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/** 
 * This is the listener class for the buttons on the DisclaimerDialog.
 * In this case the 'accept' button.
 * It is not thread-safe. 
 */
final class DisclaimerAcceptListener implements DialogInterface.OnClickListener {
	
	/** The parent dialog object.  */
	final DisclaimerDialog dialog;

	/** The shared preferences (to store the users choice). */
	final SharedPreferences preferences;
	
		 
	/**
	 * Constructor.
	 * 
	 * @param d The parent dialog
	 * @param p The shared preferences
	 */
	DisclaimerAcceptListener(DisclaimerDialog d, SharedPreferences p) {
		dialog = d;
		preferences = p;
	}

	/** 
	 * Implement <code>OnClickListener</code> and store user's choice.
	 * */
	@Override
	public void onClick(DialogInterface d, int which) {
		
		// The acceptance flag is committed synchronously before notifying, so a listener that
		// reads the preference sees it already set.
		SharedPreferences.Editor prefEdit = preferences.edit();
		prefEdit.putBoolean(dialog.prefKey, true);
		prefEdit.commit();
		// Unlike decline, accept records the choice, so only acceptance is remembered between
		// runs.
		d.dismiss();
		
		dialog.listener.onAccepted();
	}
}
