/*
 * Activity that opens a time dialog preset to now, turns the chosen time into four digits and
 * sends them through SipService.sendDigits. onCreate reads the digit order from FORMAT_EXTRA and
 * calls showDialog, which leads to onCreateDialog. AastraTimePickerTimeSetListener writes hour and
 * minute back into the package-private fields and calls sendSelectedTime.
 * AastraTimePickerDismissListener finishes the activity.
 */
package com.jalreto.mcclient.gui.aastra;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.AppLog;

import java.util.Calendar;

public class AastraTimePicker extends Activity {

	public static final String FORMAT_EXTRA =
			"com.jalreto.mcclient.AastraTimePicker.Format";

	/**
	 * Values expected in FORMAT_EXTRA; the trailing comments name the digit order that
	 * sendSelectedTime produces.
	 */
	public static final int FORMAT_HOUR_FIRST = 1; // HHMM
	public static final int FORMAT_MINUTE_FIRST = 2; // MMHH

	int hour;
	int minute;
	int format;

	static final int DIALOG_TIME_PICKER = 0;

	private TimePickerDialog.OnTimeSetListener timeSetListener = 
					new AastraTimePickerTimeSetListener(this);

	private DialogInterface.OnDismissListener dismissListener = 
					new AastraTimePickerDismissListener(this);

	private AastraTimePicker getSelf() {
		return this;
	}

	/**
	 * Left-pads values below 10, so 5 becomes "05" while 30 stays "30".
	 */
	private static String padTwoDigits(int value) {
		String out = (value >= 10) ? String.valueOf(value) : "0"
				+ String.valueOf(value);

		return out;
	}

	private static void sendToService(String data) {
		SipService service = SipService.getInstance();
		service.sendDigits(data);
	}

	/**
	 * Send selected time to service, based on requested format
	 * 
	 */
	void sendSelectedTime() {

		String result = "";

		switch (format) {
		case FORMAT_HOUR_FIRST:
			// hour runs from 0 to 23, so 9:05 PM arrives as 21 and 5 and gives "2105"; the MMHH
			// case gives "0521".
			result =
					padTwoDigits(hour).toString() + padTwoDigits(minute).toString();
			AppLog.logDebug("time_HHMM", result);
			break;

		case FORMAT_MINUTE_FIRST:
			result =
					padTwoDigits(minute).toString() + padTwoDigits(hour).toString();
			AppLog.logDebug("time_MMHH", result);
			break;
		}
		// A format other than 1 or 2, such as 0 when the extra is missing, sends an empty string.
		sendToService(result);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Calendar now = Calendar.getInstance();

		// HOUR_OF_DAY gives the 24-hour value that sendSelectedTime pads and sends.
		hour = now.get(Calendar.HOUR_OF_DAY);
		minute = now.get(Calendar.MINUTE);

		Bundle extras = getIntent().getExtras();
		format = extras.getInt(FORMAT_EXTRA);

		showDialog(DIALOG_TIME_PICKER);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_TIME_PICKER:
			// The 12 or 24 hour display follows the device setting, but the callback still
			// delivers the hour as 0 to 23.
			dialog = new TimePickerDialog(this, timeSetListener, hour, minute,
					DateFormat.is24HourFormat(this));
			dialog.setOnDismissListener(this.dismissListener);
			break;
		}

		return dialog;
	}
}
