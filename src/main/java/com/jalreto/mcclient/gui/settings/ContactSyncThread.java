package com.jalreto.mcclient.gui.settings;

import com.jalreto.mcclient.contacts.BogusContactHelper;

/**
 * Thread for bogus contact synchronization
 * 
 */
final class ContactSyncThread extends Thread {
	/**
	 * create contact synch thread
	 * @param settings settings screen used to handle contacts
	 * @param name
	 */
	ContactSyncThread(final FMCNumberSettings settings, final String name) {
		// The name labels the thread only; work starts once start() is called.
		super(name);
		this.settings = settings;
	}

	/**
	 * <p> synchronize bogus contacts</p>
	 */
	@Override
	public void run() {
		// All bogus contacts are deleted before the MTC one is created, so repeated runs do not
		// pile up duplicates.
		BogusContactHelper.deleteAllBogusContacts(this.settings);
		BogusContactHelper.createMTCBogusContact(this.settings);
	}
	final FMCNumberSettings settings;
} // ContactSyncThread
