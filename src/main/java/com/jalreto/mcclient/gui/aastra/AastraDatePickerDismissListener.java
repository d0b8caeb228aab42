/*
 * Finishes the AastraDatePicker activity whenever its date dialog is dismissed, whether a date was
 * set or the user cancelled.
 */
package com.jalreto.mcclient.gui.aastra;

import android.content.DialogInterface;

import com.jalreto.mcclient.service.AppLog;

final class AastraDatePickerDismissListener implements
		DialogInterface.OnDismissListener {
	final AastraDatePicker picker;
	
	AastraDatePickerDismissListener(AastraDatePicker picker){
		this.picker = picker;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		AppLog.logDebug("date", "oncancel");
		this.picker.finish();
	}
}
