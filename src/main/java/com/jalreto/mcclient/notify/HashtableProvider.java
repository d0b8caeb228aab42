/*
 * Supplies a raw Hashtable of entries to callers of getEntries.
 */
package com.jalreto.mcclient.notify;

import java.util.Hashtable;

public interface HashtableProvider {
	
	Hashtable getEntries();
}
