/*
 * Holds one or two strings tied to an owning ContactCache; the private single-value constructor
 * leaves second null.
 */
package com.jalreto.mcclient.contacts;

final class ContactValue {

	private ContactValue(ContactCache aOwner, String aValue) {
		owner = aOwner;
		first = aValue;
		second = null;
	}

	protected ContactValue(ContactCache aOwner, String value1, String value2) {
		owner = aOwner;
		first = value1;
		second = value2;
	}

	final ContactCache owner;

	final String first;

	final String second;

}
