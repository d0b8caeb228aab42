package com.jalreto.mcclient.notify;

/**
 * Implemented by components that can be asked to refresh.
 */
public interface Refreshable {

	/**
	 * Plain integer constants shared by implementors.
	 */
	public static final int ZERO = 0;
	public static final int ONE = 1;
	public static final int TWO = 2;
	public static final int THREE = 3;

	/**
	 * Requests a refresh.
	 */
	void refresh();
}
