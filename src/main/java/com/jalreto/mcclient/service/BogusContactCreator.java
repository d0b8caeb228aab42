/*
 * Runs on its own thread: deletes every bogus contact, then creates the MTC bogus contact, so the
 * new one is not swept away by the deletion.
 */
package com.jalreto.mcclient.service;

import com.jalreto.mcclient.contacts.BogusContactHelper;

final class BogusContactCreator extends Thread {
	final SipService service;

	BogusContactCreator(SipService service) {
        this.service = service;
    }

	@Override
	public final void run() {
        AppLog.logError("SipService", "createBogusContact.....");
        BogusContactHelper.deleteAllBogusContacts(service);
        BogusContactHelper.createMTCBogusContact(service);
    }
}
