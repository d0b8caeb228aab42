/*
 * Opens the card of one contact by adding a ContactCardFragment to the tab_content container, with
 * the intent's extras as its arguments.
 */
package com.jalreto.mcclient.contacts;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nordemex.nfonclient.gui.R;

/**
 * Shows the card of one contact. The intent's extras "contact" (the contact's details) and
 * "finish_activity_after_call" are handed to the card as its arguments.
 */
public final class ContactCard extends SherlockFragmentActivity
{
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// On re-creation the fragment manager restores the card itself, and adding it again would
		// stack a second card.
		if (savedInstanceState == null) {
			final ContactCardFragment card = new ContactCardFragment();
			card.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.tab_content, card, ContactCardFragment.FRAGMENT_NAME).commit();
		}
	}
}
