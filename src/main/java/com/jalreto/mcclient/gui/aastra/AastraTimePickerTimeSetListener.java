/*
 * Receives the chosen time, stores it on the AastraTimePicker, sets MCClient.pickerValueSet and
 * sends the digits.
 */
package com.jalreto.mcclient.gui.aastra;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.AppLog;

final class AastraTimePickerTimeSetListener implements
		TimePickerDialog.OnTimeSetListener {
	final AastraTimePicker picker;
	int callCount;

	AastraTimePickerTimeSetListener(AastraTimePicker picker) {
		this.picker = picker;
		this.callCount = 0;
	}

	@Override
	public final void onTimeSet(TimePicker view, int hour, int minute) {

		// Every call is logged with its count at error level, including the calls that are
		// ignored.
		AppLog.logError("TimePicker", "mCount: " + callCount);

		// Only the first callback acts, so the time is sent at most once per listener; later calls
		// just raise the count.
		if (callCount == 0) {
			picker.hour = hour;
			picker.minute = minute;
			MCClient.pickerValueSet = true;
			AppLog.logError("TimePicker", "onTimeSet");

			picker.sendSelectedTime();
		}
		callCount++;
	}

}
