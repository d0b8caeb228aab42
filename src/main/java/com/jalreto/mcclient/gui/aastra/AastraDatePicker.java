/*
 * Activity that opens a date dialog preset to today, turns the chosen date into four digits and
 * sends them through SipService.sendDigits. onCreate reads the digit order from the FORMAT_EXTRA
 * int and calls showDialog, which makes Android call onCreateDialog to build the DatePickerDialog.
 * AastraDatePickerDateSetListener writes year, month and day back into the package-private fields
 * and calls sendSelectedDate. AastraDatePickerDismissListener finishes the activity when the
 * dialog closes.
 */
package com.jalreto.mcclient.gui.aastra;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.AppLog;

import java.util.Calendar;

/**
 * AastraDatePicker Utility class to allow user to enter a date and send it to
 * the service.
 * 
 */

public class AastraDatePicker extends Activity {

	public static final String FORMAT_EXTRA =
			"com.jalreto.mcclient.AastraDatePicker.Format";

	/**
	 * Values expected in FORMAT_EXTRA; the trailing comments give the digit order that
	 * sendSelectedDate produces.
	 */
	public static final int FORMAT_MONTH_FIRST = 1; // MMDD
	public static final int FORMAT_DAY_FIRST = 2; // DDMM

	int year;
	int month;
	int day;
	int format;

	static final int DIALOG_DATE_PICKER = 0;

	private DatePickerDialog.OnDateSetListener dateSetListener = 
					new AastraDatePickerDateSetListener(this);

	private DialogInterface.OnDismissListener dismissListener = 
					new AastraDatePickerDismissListener(this);

	private AastraDatePicker getSelf() {
		return this;
	}

	/**
	 * Left-pads values below 10 with one zero, so 7 becomes "07" and 12 stays "12".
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
	 * Send selected date to service, based on requested format
	 * 
	 */
	void sendSelectedDate() {

		String result = "";

		switch (format) {
		case FORMAT_MONTH_FIRST:
			// Calendar months run from 0 to 11, hence the +1. For 5 March, month arrives as 2 and
			// day as 5, giving "0305"; the DDMM case below gives "0503".
			result = padTwoDigits(month + 1) + padTwoDigits(day);
			AppLog.logDebug("date", result);
			break;

		case FORMAT_DAY_FIRST:
			result = padTwoDigits(day) + padTwoDigits(month + 1);
			AppLog.logDebug("date", result);
			break;
		}
		// Any other format value, such as 0 when the extra is absent, leaves result empty, and the
		// empty string is still sent.
		sendToService(result);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fields start at today so the dialog opens on the current date; the date-set listener
		// later overwrites them with the user's choice.
		Calendar now = Calendar.getInstance();

		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH);
		day = now.get(Calendar.DAY_OF_MONTH);

		Bundle extras = getIntent().getExtras();
		format = extras.getInt(FORMAT_EXTRA);

		showDialog(DIALOG_DATE_PICKER);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_DATE_PICKER:
			dialog = new DatePickerDialog(this, dateSetListener, year, month,
					day);
			// However the dialog closes, by setting a date or by cancelling, the dismiss listener
			// ends the activity.
			dialog.setOnDismissListener(dismissListener);
			break;
		}

		return dialog;
	}
}
