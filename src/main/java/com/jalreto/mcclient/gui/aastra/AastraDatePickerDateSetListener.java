/*
 * Receives the date chosen in the dialog, stores it on the AastraDatePicker, sets
 * MCClient.pickerValueSet and sends the digits.
 */
package com.jalreto.mcclient.gui.aastra;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.jalreto.mcclient.gui.MCClient;

final class AastraDatePickerDateSetListener implements
		DatePickerDialog.OnDateSetListener {
	final AastraDatePicker picker;
	int callCount;

	AastraDatePickerDateSetListener(AastraDatePicker picker) {
		this.picker = picker;
		this.callCount = 0;
	}

	@Override
	public final void onDateSet(DatePicker datePicker, int year, int month,
			int day) {

		// Only the first callback on this listener acts, so the date is sent at most once; later
		// calls just raise the count.
		if (callCount == 0) {
			picker.year = year;
			picker.month = month;
			picker.day = day;
			MCClient.pickerValueSet = true;
			picker.sendSelectedDate();
		}
		callCount++;
	}

}
