/*
 * Hosts ContactsFragment2 on a screen of its own and sets the fragment's pick mode from the
 * intent's contactPicker extra.
 */
package com.jalreto.mcclient.contacts;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nordemex.nfonclient.gui.R;

/**
 * The contact list on a screen of its own. With the extra "contactPicker" set it picks a
 * contact: the result holds "_id" for an address-book contact or "contact" for a directory one.
 */
public final class ContactsActivity extends SherlockFragmentActivity
{
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Looking the fragment up first reuses the one the system restored after re-creation,
		// instead of adding a second one.
		ContactsFragment2 list = (ContactsFragment2) getSupportFragmentManager().findFragmentById(R.id.tab_content);
		if (list == null) {
			list = new ContactsFragment2();
			getSupportFragmentManager().beginTransaction().add(R.id.tab_content, list).commit();
		}
		// Set on a list the system restored as well, which keeps only the fragment, not this field.
		list.pickMode = getIntent().getBooleanExtra("contactPicker", false);
	}
}
