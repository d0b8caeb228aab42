package com.jalreto.compat.api.core.pim;

import java.util.Enumeration;

/**
 * A list of personal information records.
 */
public interface PimList {

	/**
	 * Closes what the queries of this list have opened.
	 */
	void closeAll();

	/**
	 * Returns the name of the list.
	 * 
	 * @return the name
	 */
	String getName();

	/**
	 * Returns the records of the list.
	 * 
	 * @return an enumeration of {@link PimItem}
	 * @throws PimException if the list cannot be read
	 */
	Enumeration query() throws PimException;
}
