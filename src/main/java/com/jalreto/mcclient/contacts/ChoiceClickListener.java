/*
 * Dialog click handler that turns the tapped item's position into the matching entry of the
 * choices array and passes that value to the fragment's dial method.
 */
package com.jalreto.mcclient.contacts;

import android.content.DialogInterface;

final class ChoiceClickListener implements DialogInterface.OnClickListener {
	private final ContactsFragment2 fragment;
	private final int[] choices;
	ChoiceClickListener(ContactsFragment2 fragment, int[] choices) {
		this.fragment = fragment;
		this.choices = choices;
	}

	public final void onClick(DialogInterface dialog, int which) {
		fragment.dial(choices[which]);
	}
}
