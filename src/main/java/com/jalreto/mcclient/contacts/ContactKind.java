/*
 * Eight plain constants classifying a contact, carrying no fields or behaviour.
 */
package com.jalreto.mcclient.contacts;

public enum ContactKind {

	LOCAL,
	CORPORATE,
	DIRECTORY,
	FAVORITE,
	TEMP,
	BADGE,
	EMPTY,
	FOOTER
}
