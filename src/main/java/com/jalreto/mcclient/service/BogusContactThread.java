/*
 * On its own thread, replaces the dynamic bogus contacts with one built from the incoming number
 * and the name given at construction.
 */
package com.jalreto.mcclient.service;

import com.jalreto.mcclient.contacts.BogusContactHelper;

// Updates notification-intent bogus contact with delegate information.
final class BogusContactThread extends Thread {
    final SipService service;

    final String name;

    BogusContactThread(SipService service, final String username1) {
        this.service = service;
        this.name = username1;
    }

	@Override
	public final void run() {
        // Read when the thread runs, not when it is built, so a later incoming call can change
        // which number is used.
        String number = SipService.incomingCallNumber;
        BogusContactHelper.deleteDynamicBogusContacts(service);
        AppLog.logDebug("SipService", "onAlertsNotifyReceived() Going to create a dynamic bogus contact.");
        BogusContactHelper.createBogusContact(service, number, name);
        SimpleLog.logMessage("Updating native ringing screen with the following information: " + number);
    }
}
