/*
 * Holds an untyped list of entries together with its owning ContactLookup.
 */
package com.jalreto.mcclient.contacts;

import java.util.ArrayList;

final class ContactGroup
{
	final ArrayList entries;
	final ContactLookup owner;
	
	private ContactGroup(ContactLookup aOwner) {
		owner = aOwner;
		entries = new ArrayList();
	}
}
