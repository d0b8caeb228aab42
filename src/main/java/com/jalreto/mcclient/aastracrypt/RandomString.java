package com.jalreto.mcclient.aastracrypt;

import java.security.SecureRandom;

/**
 * 
 * this class majorly used for generation of random string
 *
 */
public final class RandomString {

	/**
	 * One shared SecureRandom instance serves all callers.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Returns a 32-character alphanumeric string, or defaultKey if generation throws.
	 */
	public static String randomString() {

		String randomString = null;
		try {
			randomString = generate(CharacterSet.ALPHANUMERIC);
		} catch (Exception e) {
			randomString = AastraCrypt.defaultKey;
		}
		return randomString;
	}

	/**
	 * generate random string based on specified character set
	 * @param characterSet
	 * @return
	 */
	private static String generate(CharacterSet characterSet) {

		StringBuffer randStr = new StringBuffer();
		String uppercase = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		// Layout is 26 lowercase, 26 uppercase, 10 digits, which the substring bounds 52 and 62
		// rely on.
		String all = "abcdefghijklmnopqrstuvwxyz" + uppercase + "1234567890";
		String candidateChars = "";
		switch (characterSet) {
		case ALPHA:
			candidateChars = all.substring(0, 52);
			break;
		case ALPHANUMERIC:
			candidateChars = all;
			break;
		case NUMERIC:
			candidateChars = all.substring(52, 62);
			break;
		default:
			break;
		}
		// With the default branch len would be 0 and nextInt(0) throws; all three constants are
		// covered today.
		int len = candidateChars.length();

		for (int i = 0; i < 32; i++) {
			randStr.append(candidateChars
					.charAt(RANDOM.nextInt(len)));
		}
		return randStr.toString();
	}
}
