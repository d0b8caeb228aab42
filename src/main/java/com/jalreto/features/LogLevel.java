package com.jalreto.features;

/**
 * Ordered from most to least verbose.
 */
public enum LogLevel {
	VERBOSE, DEBUG, INFO, WARNING, ERROR;
}
