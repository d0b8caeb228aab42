/*
 * Keeps the three call-forwarding rules, busy (BF), unanswered (UA) and unconditional (UC), in
 * SettingsStore and mirrors them in one static list. getAll clears that list and rebuilds it from
 * the stored flags and targets. updateFromString parses a comma-separated list, compares it with
 * the current list and saves only when something changed. Because that comparison uses whatever
 * getAll or an earlier update left in the list, getAll normally runs first; while the list is
 * empty, any input counts as a change.
 */
package com.jalreto.call.prefs;

import com.jalreto.mcclient.gui.settings.SettingsStore;
import com.jalreto.mcclient.service.SipService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class Forwardings {
	private static final String LIST_SEPARATOR = ",";
	
	private static final String TARGET_KEY = "forwardingTarget";
	private static final String ENABLED_KEY = "enabled";
	private static final String NAME_KEY = "name";
	
	private static final String SECTION = "Forwarding";
	private static final String BUSY_FORWARD = "BF";
	private static final String UNANSWERED_FORWARD = "UA";
	private static final String UNCONDITIONAL_FORWARD = "UC";
	private static final String BUSY_FORWARD_ENABLED = BUSY_FORWARD + "_ENABLED";
	private static final String UNANSWERED_FORWARD_ENABLED = UNANSWERED_FORWARD + "_ENABLED";
	private static final String UNCONDITIONAL_FORWARD_ENABLED = UNCONDITIONAL_FORWARD + "_ENABLED";

	/** List holding all forwardings */
	private static List entries = new ArrayList();
	
	/** Reads all forwardings and returns them */
	public static List getAll() {
		// The returned list is the shared static one, so later getAll or updateFromString calls
		// change or replace what callers hold.
		entries.clear();
		addEntry(BUSY_FORWARD, BUSY_FORWARD_ENABLED);
		addEntry(UNANSWERED_FORWARD, UNANSWERED_FORWARD_ENABLED);
		addEntry(UNCONDITIONAL_FORWARD, UNCONDITIONAL_FORWARD_ENABLED);
		return entries;
	}
	
	private static void addEntry(String section, String key) {
		ForwardingEntry entry = new ForwardingEntry();
		entry.setName(section);
		entry.setEnabled(SettingsStore.getBoolean(SipService.getInstance(), "ForwardingStatusSettings", key));
		// The target is stored under the bare name, such as "BF", and the flag under "BF_ENABLED",
		// which are the keys save writes.
		entry.setTarget(SettingsStore.getString(SipService.getInstance(), "ForwardingStatusSettings", section));
		entries.add(entry);
	}
	
	/** Parses forwardings given as a list */ 
	public static boolean updateFromString(String forwardings) {
		boolean changed = false;
		String[] entryArray = forwardings.split(LIST_SEPARATOR);
		// Sorting by the whole string puts entries in the name order BF, UA, UC, the same order
		// getAll builds, so List.equals compares matching rules. For example, "UC-0,BF-1-5551234"
		// becomes BF first, then UC.
		Arrays.sort(entryArray);
		List newEntries = new ArrayList();
		for ( int i = 0; i < entryArray.length; i++ ) {
			newEntries.add(new ForwardingEntry(entryArray[i].trim()));
		}
		// List.equals compares the sizes and then each pair through ForwardingEntry.equals, so a
		// missing entry or any changed field counts as a change.
		if (!entries.equals(newEntries)) {
			entries = newEntries;
			save();
			changed = true;
		}
		return changed;
	}
	
	/** Returns a list of entries */
	private static List parseEntries(final String string) {
		String[] entryArray = string.split(LIST_SEPARATOR);
		Arrays.sort(entryArray);
		List newEntries = new ArrayList();
		for ( int i = 0; i < entryArray.length; i++ ) {
			newEntries.add(new ForwardingEntry(entryArray[i].trim()));
		}
		return newEntries;
	}
	
	private static void addDefaults() {
			// Appends without clearing, so calling it on a filled list adds duplicate entries.
			addEntry(BUSY_FORWARD, BUSY_FORWARD_ENABLED);
			addEntry(UNANSWERED_FORWARD, UNANSWERED_FORWARD_ENABLED);
			addEntry(UNCONDITIONAL_FORWARD, UNCONDITIONAL_FORWARD_ENABLED);
	}
	
	private static void save() {
		for ( final Iterator entriesIter = entries.iterator(); entriesIter.hasNext(); ) {
			ForwardingEntry entry = (ForwardingEntry) entriesIter.next();
			// Names are upper-cased, so "bf" is saved under the same keys, BF_ENABLED and BF, that
			// addEntry reads.
			SettingsStore.putBoolean(SipService.getInstance(), "ForwardingStatusSettings", entry.getName().toUpperCase() + "_ENABLED", entry.isEnabled());
			SettingsStore.putString(SipService.getInstance(), "ForwardingStatusSettings", entry.getName().toUpperCase(), entry.getTarget());
		}
	}

	@Override
	public final String toString() {
		// Reads the static list, so every instance prints the same rules.
		String result = "Forwardings:";
		for ( final Iterator iter = entries.iterator(); iter.hasNext(); ) {
			ForwardingEntry entry = (ForwardingEntry) iter.next();
			result += "\n"
				+ " => Name: " + entry.getName()
				+ ", Enabled: " + entry.isEnabled()
				+ ", Target: " + entry.getTarget();
		}
		return result;
	}

}
