package com.jalreto.mcclient.contacts;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of numbers already looked up, so a number is read from the address book once.
 */
public final class ContactCache
{
	private static final Map names = new HashMap();

	private ContactCache() {
	}

	/** Forgets all names, after the contacts or favourites changed. */
	static synchronized void clear() {
		names.clear();
	}
}
