/*
 * Shows the EULA in a web view inside a dialog that cannot be cancelled. Both buttons stay
 * disabled after show until the listener given to the web view receives the bottom-reached call.
 * The accept listener receives the default preferences so it can store acceptance, and isAccepted
 * reads that flag under PREF_KEY.
 */
package com.jalreto.mcclient.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nordemex.nfonclient.gui.R;

/**
 * The EULA, shown until it is accepted. Its buttons are enabled once the text is scrolled to
 * the end; acceptance is stored under the preference key, a decline goes to the callback.
 * It is not thread-safe.
 */
public final class DisclaimerDialog {

	/** Key of the accepted flag in the default preferences. */
	public static final String PREF_KEY = "eula_accepted";

	/**
	 * The same key as PREF_KEY, kept on the instance for the listeners.
	 */
	final String prefKey = PREF_KEY;

	final DisclaimerResultCallback listener;

	AlertDialog dialog;

	private final Context context;

	public DisclaimerDialog(final Context context, final DisclaimerResultCallback listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * @return whether the EULA has been accepted
	 */
	public static boolean isAccepted(final Context context) {
		// A flag that was never stored reads as false, so the EULA counts as not accepted.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_KEY, false);
	}

	public void show() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final EulaWebView eula = new EulaWebView(context, new DisclaimerEulaListener(this));
		eula.loadData("<p>" + context.getString(R.string.eula_text) + "</p>", "text/html", "UTF-8");
		dialog = new AlertDialog.Builder(context).setTitle(R.string.eula_title).setView(eula)
				.setCancelable(false)
				.setPositiveButton(R.string.eula_accept, new DisclaimerAcceptListener(this, preferences))
				.setNegativeButton(R.string.eula_decline, new DisclaimerDeclineListener(this))
				.setOnKeyListener(new DisclaimerKeyListener(this)).create();
		dialog.show();
		// getButton returns the buttons only after show; both start disabled so that neither
		// choice can be made before the text is scrolled through.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
	}
}
