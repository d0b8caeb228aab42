package com.jalreto.mcclient.gui;

import android.content.DialogInterface;

/** 
 * This is the listener class for the buttons on the DisclaimerDialog.
 * In this case the 'decline' button.
 * It is not thread-safe. 
 */
final class DisclaimerDeclineListener implements DialogInterface.OnClickListener {
	
	/** The parent dialog object.  */
	final DisclaimerDialog dialog;
		 
	/**
	 * Constructor.
	 * 
	 * @param d The parent dialog
	 */
	DisclaimerDeclineListener(DisclaimerDialog d) {
		dialog = d;
	}

	/** 
	 * Implement <code>OnClickListener</code> and be notified if user
	 * declines.
	 * */
	@Override
	public void onClick(DialogInterface d, int which) {
		// The dialog is dismissed before the callback so the listener's reaction happens with the
		// dialog already gone.
		d.dismiss();
		
		dialog.listener.onDeclined();
	}
}
