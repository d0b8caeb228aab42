package com.jalreto.ui.widgets;

/**
 * The Callback interface is implemented by classes wishing to be notified of an event.
 */
public interface Callback {

	/**
	 * Takes no arguments and returns nothing.
	 */
	public void call();
}
