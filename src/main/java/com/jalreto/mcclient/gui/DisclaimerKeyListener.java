package com.jalreto.mcclient.gui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Listen on key events. Every key event except the home key is consumed,
 * so the back button does not close the dialog.
 */
final class DisclaimerKeyListener implements DialogInterface.OnKeyListener {

	/** The parent dialog object. */
	final DisclaimerDialog dialog;

	DisclaimerKeyListener(DisclaimerDialog disclaimerDialog) {
		dialog = disclaimerDialog;
	}

	/** Implement <code>DialogInterface.OnKeyListener</code> interface method */
	@Override
	public boolean onKey(DialogInterface d, int keyCode, KeyEvent keyEvent) {

		// Returning true consumes the key, so back and every other key are swallowed and cannot
		// close the dialog. Only home is passed on.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			return false;
		} else {
			return true;
		}
	}
}
