/*
 * Turns BACK or HOME on the settings-received dialog into the dialog's cancel action, passing
 * button index 0, and then closes the dialog.
 */
package com.jalreto.mcclient.gui.aastra;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * KEY listener: HOME and BACK act like the cancel button.
 * 
 */
final class AastraSettingsReceivedKeyListener implements DialogInterface.OnKeyListener {
	final AastraSettingsReceivedDialog dialog;

	AastraSettingsReceivedKeyListener(AastraSettingsReceivedDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean onKey(DialogInterface di, int keyCode, KeyEvent ke) {
		boolean keyHandled = false;
		// Only the key code is tested, not whether the key went down or up. Other keys return
		// false, so the dialog handles them itself.
		if ((ke.getKeyCode() == KeyEvent.KEYCODE_BACK)
				|| (ke.getKeyCode() == KeyEvent.KEYCODE_HOME)) {
			dialog.cancelListener.onClick(di, 0);
			di.dismiss();
			keyHandled = true;
		}
		return keyHandled;
	}
}
