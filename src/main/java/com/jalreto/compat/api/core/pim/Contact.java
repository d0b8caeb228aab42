package com.jalreto.compat.api.core.pim;

/**
 * A contact of a contact list.
 */
public interface Contact extends PimItem {

	/**
	 * Returns the kind of the contact.
	 * 
	 * @return the kind
	 */
	int getKind();
}
