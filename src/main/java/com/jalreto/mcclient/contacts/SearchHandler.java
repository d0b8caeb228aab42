/*
 * Receives the result codes from the corporate search and the timeout, and updates the fragment to
 * match. Every message first resets the static search state and refreshes the search view, then
 * acts on its code. Codes 0 and 2 show a failure toast. Code 1 loads the shared rows into the
 * adapter. Code 3 shows a no-suggestions toast and empties the list. Code 4 shows a timeout toast.
 * Each toast is shown only while the fragment's activity exists and is not finishing.
 */
package com.jalreto.mcclient.contacts;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalreto.mcclient.service.AppLog;
import com.nordemex.nfonclient.gui.R;

final class SearchHandler extends Handler {
	final ContactsFragment2 fragment;
	SearchHandler(ContactsFragment2 fragment) {
		this.fragment = fragment;
	}

	/**
	 * Handling is synchronized on this handler. The reset runs before the switch, so even an
	 * unknown code clears the search state and refreshes the view.
	 */
	@Override public final synchronized void handleMessage(Message msg) {
		ContactsFragment2.resetSearchState();
		fragment.refreshSearchView();
		switch(msg.what) {
		// Code 0 means the search request failed. A toast duration of 1 equals Toast.LENGTH_LONG.
		case 0:
			AppLog.logWarning("ContactsFragment", "Message is: " + msg.toString());

			final Activity fragmentActivity = fragment.getActivity();
			if (fragmentActivity != null && !fragmentActivity.isFinishing())
				Toast.makeText(ContactsFragment2.appContext, R.string.corporate_phonebook_request_failed, 1).show();
			break;
		case 1: // finish
			AppLog.logWarning("ContactsFragment", "Message is: " + msg.toString() + ", offset is: " + fragment.offset);
			// The adapter is switched to corporate rows and given the shared list; the
			// notification is then posted to mainHandler as a separate task.
			fragment.adapter.setKind(ContactKind.CORPORATE);
			fragment.adapter.setItems(ContactsFragment2.contacts);
			fragment.adapter.rebuild();
			fragment.mainHandler.post(new SearchDoneRefresh(SearchHandler.this));
			break;
		// Code 2 means the search succeeded but building or sorting the rows threw.
		case 2:
			AppLog.logWarning("ContactsFragment", "Message is: " + msg.toString());

			final Activity fragment2Activity = fragment.getActivity();
			if (fragment2Activity != null && !fragment2Activity.isFinishing())
				Toast.makeText(ContactsFragment2.appContext, R.string.corporate_phonebook_request_failed, Toast.LENGTH_LONG).show();
			break;
		case 3: // 没有结果返回
			if (fragment.getActivity() != null && !fragment.getActivity().isFinishing())
				Toast.makeText(ContactsFragment2.appContext, R.string.no_suggestions, Toast.LENGTH_LONG).show();
			fragment.adapter.setKind(ContactKind.CORPORATE);
			// The shared rows are emptied before being set, so the adapter shows an empty
			// corporate list.
			ContactsFragment2.contacts.clear();
			fragment.adapter.setItems(ContactsFragment2.contacts);

			fragment.mainHandler.post(new NoSuggestionsRefresh(SearchHandler.this));
			break;
		case 4: // timeout
			AppLog.logWarning("ContactsFragment", "Message is: " + msg.toString());
			// The timeout toast also requires the static requestTimedOut flag to be set.
			if (fragment.getActivity() != null && !fragment.getActivity().isFinishing())
				if (ContactsFragment2.requestTimedOut)
					Toast.makeText(ContactsFragment2.appContext, R.string.request_timeout, Toast.LENGTH_LONG).show();
			break;
		}
	}
}
