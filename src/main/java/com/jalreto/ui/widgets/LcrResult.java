/*
 * Adds a title to Item. The no-argument constructor leaves the title null, and getTitle returns
 * whatever was last passed to the constructor or to setTitle, null included.
 */
package com.jalreto.ui.widgets;

/**
 * An item of a form with a title.
 */
public abstract class LcrResult extends Item {

	/** the title */
	private String title;

	/**
	 * Creates an item without a title.
	 */
	public LcrResult() {
	}

	/**
	 * Creates an item with the given title.
	 * 
	 * @param title
	 *            the title
	 */
	public LcrResult(String title) {
		this.title = title;
	}

	/**
	 * Sets the title.
	 * 
	 * @param title
	 *            the new title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the title.
	 * 
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
}
