package com.jalreto.ui.widgets;

import android.view.View;

import com.jalreto.platform.core.api.host.Host;

/**
 * An element of a form. It builds its view when attached to a host and releases it when
 * detached.
 */
public abstract class Item {

	/** the listener told about changes of the item, or null */
	protected ItemListener itemListener;

	/**
	 * Creates the view of the item in the given host.
	 * 
	 * @param host
	 *            the controller that provides access to the UI
	 */
	public abstract void attach(Host host);

	/**
	 * Releases the view of the item.
	 */
	public abstract void detach();

	/**
	 * Returns the view of the item.
	 * 
	 * @return the view, or null while detached
	 */
	public abstract View getView();
}
