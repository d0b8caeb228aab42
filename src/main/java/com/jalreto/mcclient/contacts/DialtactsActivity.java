/*
 * A separate screen that holds only a ContactsFragment. On creation it consumes the
 * feature-request flags that MCClient keeps in static fields. When opened by a feature, it shows
 * the feature's title and description in the action bar.
 */
package com.jalreto.mcclient.contacts;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.gui.MCClient;
import com.nordemex.nfonclient.gui.R;

/**
 * The dial pad on a screen of its own, opened from the features menu and the call screen (for
 * example to type the target of a transfer or the number a feature needs). It closes after a
 * call is started from it.
 */
public final class DialtactsActivity extends SherlockFragmentActivity
{
	/** BACK sends the code that returns to the held call. */
	public static boolean sendCodeOnBack;

	/** Opened during a call. */
	public static boolean inCallMode;

	/** Opened to type the target of a call transfer. */
	public static boolean isCallTransfer;

	/** Opened by the features menu: the number typed goes to the feature waiting for it. */
	boolean forFeature;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Either flag marks the screen as opened for a feature; ContactsFragment reads forFeature
		// when the dial button is pressed.
		forFeature = MCClient.startedFromFeatures || MCClient.featureDialogRequested;
		if (forFeature) {
			if (AppUtils.isNotEmpty(MCClient.featureDialogTitle)) {
				getSupportActionBar().setTitle(MCClient.featureDialogTitle);
			}
			getSupportActionBar().setSubtitle(MCClient.dialDescription);
		}
		// The flags are used once: they are cleared after being read, so the next opening not made
		// by a feature starts plain.
		MCClient.startedFromFeatures = false;
		MCClient.featureDialogRequested = false;
		MCClient.featureDialogTitle = null;
		MCClient.dialDescription = null;
		// After recreation the fragment manager restores the existing fragment; adding another
		// here would stack a second dial pad.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.tab_content, new ContactsFragment()).commit();
		}
	}
}
