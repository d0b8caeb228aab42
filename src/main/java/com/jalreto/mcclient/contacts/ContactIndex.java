package com.jalreto.mcclient.contacts;

import java.util.HashMap;

/**
 * Entry map tied to its owning ContactLookup.
 */
final class ContactIndex 
{
	final HashMap entries;
	final ContactLookup owner;
	
	private ContactIndex(ContactLookup aOwner) {
		owner = aOwner;
		entries = new HashMap();
	}
	
	/**
	 * Adds all entries of the given index.
	 */
	private void merge(ContactIndex aIndex)
	{
		entries.putAll(aIndex.entries);
	}
}
