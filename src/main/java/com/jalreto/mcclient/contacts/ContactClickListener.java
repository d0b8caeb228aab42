/*
 * Handles taps on the contacts list by the visible row's kind and by whether the fragment is in
 * pick mode. A footer row starts the background corporate search. In normal mode a contact opens a
 * ContactCard screen. In pick mode the contact is returned to the calling activity as a result.
 * Local contacts are identified by their contact id or resolved through the fragment. Corporate
 * contacts carry their own service-level contact record.
 */
package com.jalreto.mcclient.contacts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalreto.mcclient.service.AppLog;

final class ContactClickListener implements AdapterView.OnItemClickListener {
	private final ContactsFragment2 fragment;
	ContactClickListener(ContactsFragment2 fragment) {
		this.fragment = fragment;
	}
	public final void onItemClick(AdapterView adapterView1, View view1, int position, long listId) {
		AppLog.logDebug("ContactsFragment", "int position: " + position + ", long id (listId): " + listId);
		final Contact contact = fragment.adapter.getVisibleItem(position);

		// A position with no visible item yields null, and the tap is then ignored.
		if (contact != null) {
			// The footer row starts a new search thread running the fragment's corporate task,
			// which reads the fragment's current search text and offset. Visibility 0 is
			// View.VISIBLE, so the progress view is shown until the handler's messages arrive.
			if (contact.getType() == ContactKind.FOOTER) {
				fragment.searchThread = new Thread(fragment.corporateSearchTask, "CorpContactsSearch");
				AppLog.logDebug("ContactsFragment", "mSearchThread start for offsets");
				fragment.searchThread.start();
				fragment.progressView.setVisibility(0);
				return;
			}

			if (!fragment.pickMode) {
				fragment.dismissFloatingButton();

				com.jalreto.mcclient.service.Contact vcard;
				// The card needs a service-level contact record. For a local entry the fragment
				// resolves one; a corporate entry already holds its record.
				if (contact.getType() == ContactKind.LOCAL) {
					vcard = fragment.resolveLocalContact(contact);
					AppLog.logDebug("ContactsFragment", "local contact");
					AppLog.logDebug("ContactsFragment", contact.toString());
				} else {
					vcard = contact.getVCard();
					AppLog.logDebug("ContactsFragment", "corporate contact");
				}

				final Intent intent = new Intent(fragment.getActivity(), ContactCard.class);
				intent.putExtra("finish_activity_after_call", true);
				intent.putExtra("contact", vcard);
				fragment.startActivity(intent);
				// The host is closed only when it is a DialtactsActivity; any other host stays
				// beneath the new card.
				if (fragment.getActivity() instanceof DialtactsActivity) {
					fragment.getActivity().finish();
				}
				return;
			}

			// In pick mode a local contact is returned by its id under "_id", while a corporate
			// contact is returned as a whole record under "contact". The host activity is finished
			// in both cases.
			if (contact.getType() == ContactKind.LOCAL) {
				AppLog.logDebug("ContactsFragment", "local contact");

				final Intent intent = new Intent();
				intent.putExtra("_id", contact.getContactId());
				fragment.getActivity().setResult(Activity.RESULT_OK, intent);
				fragment.getActivity().finish();
			} else {
				AppLog.logDebug("ContactsFragment", "corporate contact");

				final Intent intent = new Intent();
				intent.putExtra("contact", contact.getVCard());
				fragment.getActivity().setResult(Activity.RESULT_OK, intent);
				fragment.getActivity().finish();
			}
		}
	}
}
