package com.jalreto.mcclient.gui.call;

public interface TabSelectionListener {
	/**
	 * Tab indexes passed to onTabSelected are zero-based.
	 */
	int TAB_FIRST = 0;
	int TAB_SECOND = 1;
	int TAB_THIRD = 2;

	/**
	 * Method is executed when a tab is selected.
	 */
	void onTabSelected(int tabIndex);
}
