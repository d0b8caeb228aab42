/*
 * Holds a contact id and display name together with the ContactCache that owns them.
 */
package com.jalreto.mcclient.contacts;

final class ContactRef {

	protected ContactRef(ContactCache aOwner, long anId, String aDisplayName) {
		owner = aOwner;
		contactId = anId;
		displayName = aDisplayName;
	}

	final ContactCache owner;

	final long contactId;

	final String displayName;

}
