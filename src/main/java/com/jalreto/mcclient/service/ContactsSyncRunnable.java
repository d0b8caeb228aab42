/*
 * Deletes every bogus contact through BogusContactHelper on whichever thread runs it, passing the
 * service along.
 */
package com.jalreto.mcclient.service;

import com.jalreto.mcclient.contacts.BogusContactHelper;

final class ContactsSyncRunnable implements Runnable {
	final SipService service;
	ContactsSyncRunnable(SipService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		BogusContactHelper.deleteAllBogusContacts(service);
	}
}
