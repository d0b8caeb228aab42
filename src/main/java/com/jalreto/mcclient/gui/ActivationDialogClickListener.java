package com.jalreto.mcclient.gui;

import android.content.DialogInterface;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.AppLog;

/** 
 * Listener class to handle clicks on one of the buttons of the 
 * <code>ActivationDialog</code>. Depending on the dialog's <code>state</code> 
 * different behaviours are implemented.
 * It is Not thread-safe. 
 */
final class ActivationDialogClickListener implements DialogInterface.OnClickListener {
	
	/** The parent dialog object.  */
	final ActivationDialog dialog;
		 
	/**
	 * Constructor.
	 * 
	 * @param d The parent <code>ActivationDialog</code>
	 */
	ActivationDialogClickListener(ActivationDialog d) {
		dialog = d;

	}

	/** Implement <code>OnClickListener</code> */
	@Override
	public void onClick(DialogInterface dialog2, int which) {
		// The dialog is dismissed before acting on its state, so any follow-up screen opened below
		// appears after this one has closed.
		dialog.dismiss();
		switch(dialog.model.getState()) {
		
		/** Call the negative listener callback */ 
		case ACTIVATE_NOW_OR_LATER:
			dialog.notifyNegative();
			break;
			
		/** Show key entry (if possible) or call the negative listener callback */
		case EXIPIRED_TRAIL:
			// Only key entry being allowed leads on to the key dialog; otherwise the expired-trial
			// choice is passed to the negative callback.
			if (AppUtils.isKeyEntryAllowed()) {
				dialog.showKeyEntry();
			} 
			else {
				dialog.notifyNegative();
			}
			break;
			
		/** Return to the state matching the license state */
		case ENTERING_ACTIVATION_KEY:
			// The dialog goes back to the screen for the license state, not the dialog state. Any
			// license state not listed leaves the dialog dismissed with no callback.
			switch(dialog.model.getKeyState()) {
			case ACTIVATE_NOW_OR_LATER:
				dialog.setState(ActivationState.ACTIVATE_NOW_OR_LATER);
				break;
				
			case LICENSE_EXPIRED:
				dialog.setState(ActivationState.EXIPIRED_TRAIL);
				break;
						
			case KEY_INPUT_STARTED:
				dialog.showKeyEntry();
				break;		

			default:
				break;
			}
			break; 
			
		default:
			// This also catches the success and failed states, so a click there is only logged.
			AppLog.logError("ActivationDialog", "Wrong state: " + dialog.model.getState().toString() + " and cancel button pressed");
			break;
		}

	}
}
