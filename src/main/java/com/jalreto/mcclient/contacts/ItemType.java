package com.jalreto.mcclient.contacts;

/**
 * 
 * Item types
 *
 */
enum ItemType {

	/** Name type */
	NAME,

	/** Phone number entry */
	TEL,
	
	/** IM address entry */
	IM,
	
	/** Header entry */
	HEADER,
		
	/** Misc entry */
	MISC,
	
	/** A web/http address type */
	URL
}
