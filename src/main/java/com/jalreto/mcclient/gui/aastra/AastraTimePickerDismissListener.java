/*
 * Finishes the AastraTimePicker activity whenever its time dialog is dismissed, whether a time was
 * set or the user cancelled.
 */
package com.jalreto.mcclient.gui.aastra;

import android.content.DialogInterface;

import com.jalreto.mcclient.service.AppLog;

final class AastraTimePickerDismissListener implements
		DialogInterface.OnDismissListener {
	final AastraTimePicker picker;

	AastraTimePickerDismissListener(AastraTimePicker picker) {
		this.picker = picker;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		AppLog.logDebug("TimePicker", "oncancel");
		this.picker.finish();
	}

}
