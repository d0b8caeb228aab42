package com.jalreto.compat.api.core.pim;

/**
 * A list of contacts.
 */
public interface ContactList extends PimList {

	/**
	 * Tells whether the contacts of this list have a field.
	 * 
	 * @param field the field
	 * @return true if the field is supported
	 */
	boolean hasField(int field);
}
