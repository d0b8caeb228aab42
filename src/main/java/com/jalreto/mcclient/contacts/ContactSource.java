/*
 * Six constants naming contact sources, which ContactSourceListener reports as added or removed.
 */
package com.jalreto.mcclient.contacts;

public enum ContactSource {

	NATIVE_DB,
	DIRECTORY_CACHE,
	FAVORITES,
	NATIVE_PRESENCE,
	DIRECTORY_PRESENCE,
	FAVORITES_PRESENCE	
}
