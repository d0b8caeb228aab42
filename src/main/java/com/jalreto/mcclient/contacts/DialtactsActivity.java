package com.jalreto.mcclient.contacts;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nordemex.nfonclient.gui.R;

/**
 * The dial pad on a screen of its own, opened from the features menu and the call screen (for
 * example to type the target of a transfer). It closes after a call is started from it.
 */
public final class DialtactsActivity extends SherlockFragmentActivity
{
	/** BACK sends the code that returns to the held call. */
	public static boolean sendCodeOnBack;

	/** Opened during a call. */
	public static boolean inCallMode;

	/** Opened to type the target of a call transfer. */
	public static boolean isCallTransfer;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.tab_content, new ContactsFragment()).commit();
		}
	}
}
