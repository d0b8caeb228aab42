/*
 * Routes BACK and HOME key events on the factory reset dialog to its cancel listener.
 */
package com.jalreto.mcclient.gui.aastra;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * KEY listener: HOME and BACK act like the cancel button.
 *
 */
final class AastraFactoryResetKeyListener implements DialogInterface.OnKeyListener {
	final AastraFactoryResetDialog resetDialog;

	AastraFactoryResetKeyListener(AastraFactoryResetDialog factoryResetDialog) {
		this.resetDialog = factoryResetDialog;
	}

	@Override
	public final boolean onKey(DialogInterface di, int keyCode, KeyEvent ke) {
		boolean keyHandled = false;
		if ((ke.getKeyCode() == KeyEvent.KEYCODE_BACK)
				|| (ke.getKeyCode() == KeyEvent.KEYCODE_HOME)) {
			// The cancel listener is called with no dialog and button 0, so it must not rely on
			// either argument.
			resetDialog.cancelListener.onClick(null, 0);
			// Returning true marks the key as consumed; every other key gets the default handling.
			keyHandled = true;
		}
		return keyHandled;
	}
}
