package com.jalreto.features;

/**
 * Ordered from most to least verbose.
 */
public enum LogLevel {
	VERBOSE, DEBUG, INFO, WARNING, ERROR;

	/**
	 * Returns the one-letter label used in log lines, as in "D/tag": V, D, I, W or E.
	 */
	public String getLabel() {
		return name().substring(0, 1);
	}
}
