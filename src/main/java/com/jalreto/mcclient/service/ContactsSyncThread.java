/*
 * Runs the contact cleanup on its own thread, and the deletion always finishes before the
 * existence check.
 */
package com.jalreto.mcclient.service;

import com.jalreto.mcclient.contacts.BogusContactHelper;

// Deletes all bogus contacts and recreates the client's bogus contact if it is missing.
final class ContactsSyncThread extends Thread {
	final SipService service;

	ContactsSyncThread(SipService service) {
		this.service = service;
	}
	
	@Override
	public final void run() {
		BogusContactHelper.deleteAllBogusContacts(service);
	    // So a fresh MTC contact is created only when the deletion left none behind.
	    if (! BogusContactHelper.hasBogusContact(service)) {
	    	BogusContactHelper.createMTCBogusContact(service);
		}
	}
}
