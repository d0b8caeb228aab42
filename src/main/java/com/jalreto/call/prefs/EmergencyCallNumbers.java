/*
 * Stores a process-wide array of emergency numbers taken from an input array with its first and
 * last elements dropped.
 */
package com.jalreto.call.prefs;

import com.jalreto.mcclient.service.AppLog;

public final class EmergencyCallNumbers {

	/** Prevent direct instantiation. */
	private EmergencyCallNumbers() {
	}

	private static String[] numbers = null;

	public static void setNumbers(String[] phoneNumbers) {
		// drops the first and the last element
		String[] newPhoneNumbers = new String[phoneNumbers.length - 2];
		System.arraycopy(phoneNumbers, 1, newPhoneNumbers, 0, newPhoneNumbers.length);
		numbers = newPhoneNumbers;
		for (int i = 0; i < numbers.length; i++) {
			AppLog.logDebug("EmergencyCallNumber", "------------EmergencyCallNumber: " + numbers[i]);			
		}
	}

	public static String[] getNumbers() {
		// Null until setNumbers runs; the stored array itself is returned.
		return numbers;
	}

}
