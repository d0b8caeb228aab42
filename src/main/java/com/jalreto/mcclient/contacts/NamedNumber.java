/*
 * Immutable pairing of a name with a number, tied to its owning ContactLookup.
 */
package com.jalreto.mcclient.contacts;

final class NamedNumber
{
	final String name;
	final String number;
	final ContactLookup owner;
	
	private NamedNumber(ContactLookup aOwner, final String aName, final String aNumber) {
		owner = aOwner;
		name = aName;
		number = aNumber;
		
	}
}
