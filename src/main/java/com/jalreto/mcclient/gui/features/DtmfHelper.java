package com.jalreto.mcclient.gui.features;

import com.jalreto.mcclient.service.AppLog;

/**
 * Helper class to build feature commands (DTMF sequences).
 */
public final class DtmfHelper {

	/**
	 * Number last passed to {@link #buildDtmfSequence}; cleared for time and
	 * date sequences.
	 */
	public static String currentNumber;

	/**
	 * Sums the values of the DTMF characters and runs <code>mod 10</code> on
	 * it.
	 * 
	 * @param aNumber
	 *            Number to sum.
	 * @return [0..9]
	 * @throws IllegalArgumentException
	 *             If <code>aNumber</code> contains characters other than
	 *             digits, <code>*</code>, <code>#</code>, <code>+</code> or
	 *             <code>A</code>-<code>D</code>.
	 */
	private static int dtmfChecksum(final String aNumber) {
		int sum = 0;

		for (int i = 0; i < aNumber.length(); i++) {
			// Holds the character code, so digits are converted by subtracting '0'.
			final int currentDigit = aNumber.charAt(i);

			// 48 to 57 are the codes of '0' to '9'.
			if ((currentDigit >= 48) && (currentDigit <= 57))
				sum += currentDigit - '0';
			else {
				switch (currentDigit) {
				case '*':
					// Non-digit symbols count as 10 to 15, e.g. "12*" sums 1+2+10 = 13, giving 3.
					sum += 10;
					break;
				case '#':
					sum += 11;
					break;
				case '+':
				case 'A':
				case 'a':
					sum += 12;
					break;
				case 'B':
				case 'b':
					sum += 13;
					break;
				case 'C':
				case 'c':
					sum += 14;
					break;
				case 'D':
				case 'd':
					sum += 15;
					break;
				default:
					// Any other character, including spaces, aborts with an exception.
					throw new IllegalArgumentException("Wrong character '"
							+ (char) currentDigit + "' in number");
				}
			}
		}
		return sum % 10;
	}

	/**
	 * @param aSequence
	 *            Dtmf sequence to run feature.
	 * @param aNumber
	 *            Number inserted into the sequence.
	 * @param calculateChkSum
	 *            whether to append <code>*</code> and a two digit checksum.
	 * @return Sequence built.
	 */
	public static String buildDtmfSequence(String aSequence, String aNumber,
			boolean calculateChkSum) {
		// Recorded before substitution; time and date branches clear it to "".
		currentNumber = aNumber;
		String resultantSequence = aSequence;
		// Matching is case-insensitive, and the result is upper-cased, so letters in the sequence
		// come back in upper case.
		if (aSequence != null && aSequence.toUpperCase().contains("NUMBER")) {
			resultantSequence = aSequence.toUpperCase();
			// Longer placeholders are checked first so "NUMBER" inside them is not replaced alone.
			if (resultantSequence.toUpperCase().contains("FASTFORWARDNUMBER"))
				resultantSequence = resultantSequence.replaceAll(
						"FASTFORWARDNUMBER", aNumber);
			else if (resultantSequence.toUpperCase().contains("DESKNUMBER"))
				resultantSequence = resultantSequence.replaceAll("DESKNUMBER",
						aNumber);
			else if (resultantSequence.toUpperCase().contains("TAKENUMBER"))
				resultantSequence = resultantSequence.replaceAll("TAKENUMBER",
						aNumber);
			else
				resultantSequence = resultantSequence.replaceAll("NUMBER",
						aNumber);
		} else if (aSequence != null && aSequence.toUpperCase().contains("TIME")) {
			currentNumber = "";
			if (aSequence != null
					&& aSequence.toUpperCase().contains("TIMEHHMM"))
				resultantSequence = aSequence.toUpperCase().replaceAll(
						"TIMEHHMM", aNumber);
			else if (aSequence != null
					&& aSequence.toUpperCase().contains("TIMEMMHH"))
				resultantSequence = aSequence.toUpperCase().replaceAll(
						"TIMEMMHH", aNumber);

			else
				resultantSequence = aSequence.toUpperCase().replaceAll("TIME",
						aNumber);
		} else if (aSequence != null && aSequence.toUpperCase().contains("DATE")) {
			currentNumber = "";
			if (aSequence != null
					&& aSequence.toUpperCase().contains("DATEMMDD"))
				resultantSequence = aSequence.toUpperCase().replaceAll(
						"DATEMMDD", aNumber);
			else if (aSequence != null
					&& aSequence.toUpperCase().contains("DATEDDMM"))
				resultantSequence = aSequence.toUpperCase().replaceAll(
						"DATEDDMM", aNumber);

			else
				resultantSequence = aSequence.toUpperCase().replaceAll("DATE",
						aNumber);
		}
		// aNumber must be non-null here or the checksum throws.
		if (calculateChkSum) {
			// Two digits: checksum then length mod 10, e.g. "1234" gives sum 10 → 0 and length 4,
			// appending "*04".
			final String checkSum = String.format("%d%d", dtmfChecksum(aNumber),
					lengthDigit(aNumber));
			AppLog.logDebug("+ Replacement @ DTMFHelper 25",
					"sequence: " + resultantSequence + "number(+ should be"
							+ " replaced): " + aNumber + "checkSum: "
							+ checkSum);

			resultantSequence += "*" + checkSum;
		} else
			AppLog.logDebug("+ Replacement @ DTMFHelper 28",
					"sequence: " + resultantSequence + "number(+ should be"
							+ " replaced): " + aNumber);
		return resultantSequence;
	}

	/**
	 * @return last digit of the length of <code>aNumber</code>.
	 */
	private static int lengthDigit(String aNumber) {
		// Only the last digit, so a 12-character number yields 2.
		return aNumber.length() % 10;
	}
}
