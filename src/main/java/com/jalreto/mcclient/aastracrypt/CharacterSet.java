package com.jalreto.mcclient.aastracrypt;

/**
 *  ALPHA('a'-'z','A'-'Z'), ALPHANUMERIC('a'-'z','A'-'Z','0'-'9'), NUMERIC('0'-'9');
 */
public enum CharacterSet {

	/**
	 * Only ALPHANUMERIC is used by randomString.
	 */
	ALPHA, ALPHANUMERIC, NUMERIC
}
