/*
 * Notifies the adapter after the handler has emptied the corporate list for a search with no
 * results.
 */
package com.jalreto.mcclient.contacts;

final class NoSuggestionsRefresh implements Runnable {
	private final SearchHandler handler;
	NoSuggestionsRefresh(SearchHandler handler) {
		this.handler = handler;
	}
	public final void run() {
		handler.fragment.adapter.notifyDataSetChanged();
	}
}
