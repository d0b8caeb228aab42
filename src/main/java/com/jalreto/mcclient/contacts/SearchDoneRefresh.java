/*
 * Notifies the adapter after the handler has loaded a finished search's rows.
 */
package com.jalreto.mcclient.contacts;

final class SearchDoneRefresh implements Runnable {
	private final SearchHandler handler;
	SearchDoneRefresh(SearchHandler handler) {
		this.handler = handler;
	}
	public final void run() {
		handler.fragment.adapter.notifyDataSetChanged();
	}
}
