/*
 * Shows the IM settings from xml plus a presence entry added in code, whose summary SummaryUpdater
 * sets from the presence manager's state. The screen is a PresenceManager listener from creation
 * to destruction. Each reported state change is posted to the UI thread.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.Preference;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.chat.PresenceCallback;
import com.jalreto.mcclient.chat.PresenceManager;
import com.jalreto.mcclient.chat.PresenceStates;
import com.nordemex.nfonclient.gui.R;

/**
 * The IM settings: chat and presence on or off, and the own presence state, chosen from the list
 * of the states with their icons. The state shown follows what the presence manager reports.
 */
public class IMSettings extends BaseSettingActivity implements PresenceCallback, Preference.OnPreferenceClickListener {

	/** Shows the own presence state; a click opens the chooser. */
	Preference presencePreference;

	@Override
	protected int getPreferencesId() {
		return R.xml.im_settings;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presencePreference = new Preference(this);
		presencePreference.setTitle(R.string.chat_presence_state);
		presencePreference.setOnPreferenceClickListener(this);
		// Added after super.onCreate, so the access check never sees this entry, which has no key.
		getPreferenceScreen().addPreference(presencePreference);
		// Run directly, since onCreate is on the UI thread; it shows the published state before
		// any change is reported.
		new SummaryUpdater(this, PresenceManager.getInstance(this).getPublishedState()).run();
		PresenceManager.addListener(this);
	}

	@Override
	protected void onDestroy() {
		PresenceManager.removeListener(this);
		super.onDestroy();
	}

	/** Opens the chooser of the own presence state. */
	@Override
	public boolean onPreferenceClick(final Preference preference) {
		// The list follows the presence variant AppUtils reports: two states, three states, or the
		// full list. The same items go to both the adapter and the listener, so positions match.
		final String[] items = getResources().getStringArray(AppUtils.hasTwoPresenceStates()
				? R.array.presence_telecom_italia_states
				: AppUtils.hasThreePresenceStates() ? R.array.presence_amc_states : R.array.presence_states);
		new AlertDialog.Builder(this).setTitle(R.string.chat_presence_state)
				.setAdapter(new PresenceListAdapter(this, this, items), new ItemSelectListener(this, items)).show();
		return true;
	}

	@Override
	public void onStateChanged(final int newState) {
		runOnUiThread(new SummaryUpdater(this, newState));
	}

	@Override
	public void onMessage(final String message) {
	}
}
