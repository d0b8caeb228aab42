/*
 * Runs one corporate directory search on a background thread for the fragment's current search
 * text. It fetches the page for the fragment's offset and merges the results into the fragment's
 * corporate list. Rows built from that list go into the shared static contacts list, which is then
 * sorted and filtered. The outcome is reported to the fragment's handler as a message code: 1 when
 * rows remain, 3 when none remain, 2 when building the rows fails, and 0 when the search itself
 * fails.
 */
package com.jalreto.mcclient.contacts;

import android.util.Log;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.ContactSearcher;

import java.util.Collections;

final class CorporateSearchTask implements Runnable {
	private final ContactsFragment2 fragment;
	CorporateSearchTask(ContactsFragment2 fragment) {
		this.fragment = fragment;
	}
	public final void run() {
		// Blank search text sends no message at all, so the handler's reset and refresh do not run
		// for that call.
		if (!AppUtils.isBlank(fragment.searchText)) {
			fragment.searcher = new ContactSearcher(fragment.searchText);

			boolean searchSucceeded;
			// Offset 0 asks for the first page; any other offset asks for the page starting there.
			if (fragment.offset == 0) {
				searchSucceeded = fragment.searcher.getFirstPage().search();
			} else {
				searchSucceeded = fragment.searcher.getPage(fragment.offset).search();
			}

			AppLog.logInfo("ContactsFragment", "the current text in box is: " + fragment.searchText);

			if (searchSucceeded) {
				// A first page replaces the corporate list and empties the shared rows. A later
				// page appends to both, so rows from earlier pages are kept.
				if (fragment.offset == 0) {
					fragment.corporateContacts = fragment.searcher.getResults();
					ContactsFragment2.contacts.clear();
				} else {
					for (com.jalreto.mcclient.service.Contact contact : fragment.searcher.getResults()) {
						fragment.corporateContacts.add(contact);
					}
				}

				try {
					// Starting at offset converts only the newly appended entries. For example,
					// offset 20 with 35 entries converts indices 20 to 34.
					for (int i = fragment.offset; i < fragment.corporateContacts.size(); i++) {
						try {
							ContactsFragment2.contacts.add(new Contact(
									fragment.corporateContacts.elementAt(i).getFullName(),
									ContactKind.CORPORATE, fragment.corporateContacts.get(i),
									fragment.corporateContacts.elementAt(i).getNickName()
							));
						} catch (Exception exception) {
							// A bad entry is logged and skipped, and the remaining entries are
							// still converted.
							Log.e("ContactsFragment", "CorporateContactSearch - exception while parsing a contact:", exception);
						}
					}

					Collections.sort(ContactsFragment2.contacts);
					ContactLookup.filter(ContactsFragment2.contacts);

					AppLog.logInfo("ContactsFragment", "contacts.size(): " + ContactsFragment2.contacts.size() + " / " + fragment.corporateContacts.size());

					// The size is checked after filtering, so a page whose rows are all filtered
					// out reports code 3 rather than 1.
					if (ContactsFragment2.contacts.size() > 0) {
						AppLog.logDebug("ContactsFragment", "Messages.SEARCH_FINISHED is sent.");
						fragment.handler.sendEmptyMessage(1);
					} else {
						fragment.handler.sendEmptyMessage(3);
					}
				} catch (Exception exception) {
					fragment.handler.sendEmptyMessage(2);
					AppLog.logException(exception);
				}
			} else {
				fragment.handler.sendEmptyMessage(0);
			}
		}
	}
}
