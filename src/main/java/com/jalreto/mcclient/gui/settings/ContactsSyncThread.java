package com.jalreto.mcclient.gui.settings;

import android.content.Context;

import com.jalreto.mcclient.contacts.BogusContactHelper;

/**
 * Thread that deletes and then recreates the bogus contacts.
 */
final class ContactsSyncThread extends Thread {

    /** Associated context (cannot be null). */
    final Context context;

    /**
     * Create a new sync thread.
     * @param threadName Name of sync thread (should not be null).
     * @param context    Associated context (cannot be null).
     */
    ContactsSyncThread(final String threadName, final Context context) {
        super(threadName);
        this.context = context;
    }

    /**
     * Synchronise the contacts.
     */
    public final void run() {
        // Deletes first so that the create call that follows does not add a duplicate.
        BogusContactHelper.deleteAllBogusContacts(context);
        BogusContactHelper.createMTCBogusContact(context);
    }
}
