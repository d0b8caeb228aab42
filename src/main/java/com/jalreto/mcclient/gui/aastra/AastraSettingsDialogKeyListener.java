/*
 * Sends BACK and HOME key events on AastraSettingsDialog to its cancel listener and consumes them.
 */
package com.jalreto.mcclient.gui.aastra;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * KEY listener: HOME and BACK act like the cancel button.
 * 
 */
final class AastraSettingsDialogKeyListener implements DialogInterface.OnKeyListener {
	final AastraSettingsDialog aastraSettingsDialog;

	AastraSettingsDialogKeyListener(AastraSettingsDialog dialog) {
		this.aastraSettingsDialog = dialog;
	}

	@Override
	public final boolean onKey(DialogInterface di, int keyCode, KeyEvent ke) {
		boolean keyHandled = false;
		if ((ke.getKeyCode() == KeyEvent.KEYCODE_BACK)
				|| (ke.getKeyCode() == KeyEvent.KEYCODE_HOME)) {
			// Called with a null dialog and button 0. Returning true stops the default handling of
			// these two keys, while other keys pass through.
			aastraSettingsDialog.cancelListener.onClick(null, 0);
			keyHandled = true;
		}
		return keyHandled;
	}
}
