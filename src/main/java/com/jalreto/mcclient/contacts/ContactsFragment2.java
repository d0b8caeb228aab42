/*
 * The contacts tab. Typed text filters the address book locally through the adapter's filter. The
 * search key starts two threads, one searching the company directory and one waiting for a
 * timeout, and the shared handler and refreshSearchView decide whether directory results replace
 * the local list. Callbacks from the contact lookup and the presence manager only post work to the
 * main looper, which rebuilds or redraws the list. Listener registrations made in onCreateView are
 * undone in onDestroyView, which also ends the timeout wait.
 */
package com.jalreto.mcclient.contacts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.chat.PresenceCallback;
import com.jalreto.mcclient.chat.PresenceManager;
import com.jalreto.mcclient.gui.BaseFragment;
import com.jalreto.mcclient.service.ContactSearcher;
import com.jalreto.mcclient.service.SipService;
import com.nordemex.nfonclient.gui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The contact list: the address book, filtered by the typed text, and the company directory,
 * searched for the typed text when the search key is pressed. A tap opens the contact's card;
 * in pick mode it returns the contact to the caller. The presence shown follows the presence
 * manager.
 */
public final class ContactsFragment2 extends BaseFragment implements TextWatcher, TextView.OnEditorActionListener, ContactsListener,
		PresenceCallback
{
	/** The directory contacts found. */
	static final ArrayList contacts = new ArrayList();

	/**
	 * Static so it outlives the fragment; it is refreshed from the activity on every onCreateView.
	 */
	static Context appContext;

	/** The last directory search ended without an answer. */
	static boolean requestTimedOut;

	/**
	 * A single timeout thread is shared by all instances; resetSearchState interrupts it before a
	 * new one replaces it.
	 */
	private static Thread timeoutThread;

	/**
	 * Trimmed text of the last local filter or directory search.
	 */
	String searchText = "";
	ContactSearcher searcher;
	/**
	 * Set to 0 when a search starts and to the number of directory contacts held when it ends.
	 */
	int offset;
	Vector<com.jalreto.mcclient.service.Contact> corporateContacts = new Vector<com.jalreto.mcclient.service.Contact>();
	Handler handler;
	final Handler mainHandler = new Handler(Looper.getMainLooper());
	ContactListAdapter adapter;
	View progressView;
	ListView listView;
	/**
	 * True while the address book is shown: typing sets it, and a directory search clears it.
	 */
	boolean localSearch = true;
	boolean showCorporate;
	boolean pickMode;
	Thread searchThread;
	/**
	 * One Runnable is reused by every directory search thread.
	 */
	final Runnable corporateSearchTask = new CorporateSearchTask(this);
	private EditText searchView;

	/** Ends the wait for a directory answer. */
	static void resetSearchState() {
		if (timeoutThread != null) {
			timeoutThread.interrupt();
			// Cleared so that the next search starts a new timeout thread instead of interrupting
			// this one again.
			timeoutThread = null;
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		appContext = getActivity().getApplicationContext();
		// The handler is made here on the GUI thread, so the messages it receives are handled
		// there.
		handler = new SearchHandler(this);
		final View view = inflater.inflate(R.layout.contacts_fragment, container, false);
		searchView = (EditText) view.findViewById(R.id.searchText);
		searchView.addTextChangedListener(this);
		searchView.setOnEditorActionListener(this);
		progressView = view.findViewById(R.id.searchProgress);
		listView = (ListView) view.findViewById(android.R.id.list);
		adapter = new ContactListAdapter(getActivity(), R.layout.contact_list_item);
		listView.setAdapter(adapter);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new ContactClickListener(this));
		ContactLookup.listeners.add(this);
		PresenceManager.addListener(this);
		// The first fill of the list is posted like every later reload.
		reloadContacts();
		return view;
	}

	@Override
	public void onDestroyView() {
		ContactLookup.listeners.remove(this);
		PresenceManager.removeListener(this);
		resetSearchState();
		super.onDestroyView();
	}

	@Override
	public void onContactsLoaded() {
		onContactsChanged();
	}

	/** The address book was loaded anew. */
	@Override
	public void onContactsChanged() {
		// While directory results are shown, changes to the address book do not replace them.
		if (localSearch) {
			reloadContacts();
		}
	}

	/** A state changed: the presence icons are drawn again. */
	@Override
	public void onStateChanged(final int newState) {
		// Both presence callbacks only redraw; posting moves the work to the main looper.
		mainHandler.post(new ListInvalidateRunnable(this));
	}

	/** A contact's state changed. */
	@Override
	public void onMessage(final String uri) {
		mainHandler.post(new ListInvalidateRunnable(this));
	}

	/** Lists the address-book contacts again, or the directory contacts while they are shown. */
	void reloadContacts() {
		// Posting lets callers on any thread trigger a reload, which then reaches the list through
		// the main looper.
		mainHandler.post(new ListReloadRunnable(this));
	}

	/** The text was typed: the address book is searched for it. */
	@Override
	public void afterTextChanged(final Editable text) {
		searchText = text.toString().trim();
		// Any typing leaves the directory view and returns to the address book.
		localSearch = true;
		showCorporate = false;
		// Guards calls made before the adapter is built in onCreateView.
		if (adapter != null) {
			adapter.setKind(ContactKind.LOCAL);
			// The kind, the items and the rebuild come first, so the filter then runs over the
			// freshly set address-book list.
			adapter.setItems(ContactLookup.getLocalContacts());
			adapter.rebuild();
			adapter.getFilter().filter(searchText);
		}
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}

	/** The search key searches the company directory for the typed text. */
	@Override
	public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
		// Covers the search and done actions of the keyboard and a hardware ENTER key; event is
		// null for keyboard actions. Returning true consumes the action.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			searchDirectory(view.getText().toString().trim());
			return true;
		}
		return false;
	}

	/** Starts a search of the company directory, its answer awaited for a short time. */
	void searchDirectory(final String text) {
		// Blank text leaves the shown list and all search state unchanged.
		if (AppUtils.isBlank(text)) {
			return;
		}
		searchText = text;
		offset = 0;
		localSearch = false;
		// Cleared before the new timeout thread starts, so an earlier timeout cannot mark this
		// search as unanswered.
		requestTimedOut = false;
		dismissFloatingButton();
		mainHandler.post(new ShowProgressRunnable(this));
		// The previous wait is ended before the static field is replaced.
		resetSearchState();
		timeoutThread = new Thread(new TimeoutRunnable(this), "CorpContactsTimeout");
		timeoutThread.start();
		searchThread = new Thread(corporateSearchTask, "CorpContactsSearch");
		searchThread.start();
	}

	/** The directory search has ended: the progress is hidden and its contacts may be shown. */
	void refreshSearchView() {
		// Touches a view, so it must run on the GUI thread.
		progressView.setVisibility(View.GONE);
		// Directory results are shown only if nothing was typed since the search began, because
		// typing sets localSearch back to true.
		showCorporate = !localSearch;
		// With 25 directory contacts held, the next offset is 25; a null vector gives 0.
		offset = corporateContacts == null ? 0 : corporateContacts.size();
	}

	/** The directory did not answer in time. */
	void onTimeout() {
		requestTimedOut = true;
		// The message goes to the SearchHandler created in onCreateView, which handles it on the
		// GUI thread.
		handler.sendEmptyMessage(4);
	}

	/** Hides the keyboard. */
	void dismissFloatingButton() {
		// No activity after detaching and no field before onCreateView; in both cases nothing is
		// done.
		if (searchView != null && getActivity() != null) {
			((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		}
	}

	/** Reads the details of an address-book contact. */
	com.jalreto.mcclient.service.Contact resolveLocalContact(final Contact contact) {
		return contact.loadVCard(getActivity());
	}

	/** Calls the first number of the contact at the given position of the list. */
	void dial(final int position) {
		// The position is an index into the visible, filtered rows, and the card is read anew on
		// every call.
		final com.jalreto.mcclient.service.Contact vCard = adapter.getVisibleItem(position).loadVCard(getActivity());
		// Lists are tried in this order: work, cell, home, then other. A contact with no work
		// number but two cell numbers gets its first cell number dialled.
		final List[] lists = { vCard.getWorkNumbers(), vCard.getCellNumbers(), vCard.getHomeNumbers(), vCard.getOtherNumbers() };
		for (final List numbers : lists) {
			// Without a service instance every list is skipped, so nothing is dialled.
			if (AppUtils.hasItems(numbers) && SipService.getInstance() != null) {
				SipService.getInstance().dial((String) numbers.get(0));
				return;
			}
		}
	}
}
