/*
 * Checked exception that carries only a message, declared by PimList.query for a list that cannot
 * be read.
 */
package com.jalreto.compat.api.core.pim;

/**
 * Thrown when a personal information list cannot be read.
 */
@SuppressWarnings("serial")
public class PimException extends Exception {

	/**
	 * Creates the exception.
	 * 
	 * @param message the message
	 */
	public PimException(String message) {
		super(message);
	}
}
