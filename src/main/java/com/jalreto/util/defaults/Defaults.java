/*
 * Holds two private fallback helpers that return zero and null.
 */
package com.jalreto.util.defaults;

public final class Defaults
{
	private static int getDefaultValue()
	{
		return 0;
	}


	private static byte[] getDefaultBytes()
	{
		return null;
	}
}
