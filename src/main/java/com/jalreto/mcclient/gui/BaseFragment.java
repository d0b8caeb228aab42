/*
 * A SherlockFragment base class with the tab hook that MCClient's tab listener calls and a check
 * for whether the fragment is on screen.
 */
package com.jalreto.mcclient.gui;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * A fragment shown in a tab of the main screen.
 */
public class BaseFragment extends SherlockFragment {

	/** Called when the fragment's tab has been selected and the fragment is shown. */
	public void onSelected() {
	}

	/** Returns whether the fragment is shown in the selected tab. */
	public boolean isCurrentTab() {
		// Both are required: a fragment that is resumed but hidden, or visible but not resumed,
		// does not count.
		return isResumed() && isVisible();
	}
}
