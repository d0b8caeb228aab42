/*
 * Shows a roaming reminder once per roaming period and tidies up once the period ends. A
 * shared-preferences flag, true by default, records that no reminder has been shown yet. Launching
 * the reminder activity clears the flag, and the flag is set again once the device stops roaming.
 * At that point auto handover is re-enabled if a second flag asks for it.
 */
package com.jalreto.mcclient.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.gui.settings.RoamingReminderActivity;
import com.jalreto.mcclient.gui.settings.SettingsStore;
import com.jalreto.mcclient.sip.ConnectionStatus;

/**
 * Utility class to show a roaming reminder.
 *
 */
public final class RoamingReminderHelper {

	public static final String ROAMING_REMINDER_KEY = "com.jalreto.mcclient.service.SipService.REMINDER_ROAMING_ON";
	public static final String AUTO_HANDOVER_KEY = "com.jalreto.mcclient.service.SipService.AUTO_HANDOVER_CHANGED";

	private RoamingReminderHelper() {
		// Just to prevent instantiation
	}


	public static void updateRoamingReminder(Context context) {
		AppUtils.ensureInitialized();
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);

		// Roaming
		if (ConnectionStatus.isRoaming()) {
			// Check to see if we have warned the user about roaming and it is
			// still on
			if (AppSettings.isRoamingReminderEnabled()
					&& AppSettings.isRoamingReminderAllowed()
					&& sp.getBoolean(
							RoamingReminderHelper.ROAMING_REMINDER_KEY, true)) {
				// We haven't warned them, so do so now
				Editor editor = sp.edit();
				// The flag is cleared before the activity starts, so repeated calls while still
				// roaming do not show the reminder again.
				editor.putBoolean(RoamingReminderHelper.ROAMING_REMINDER_KEY,
						false);
				editor.commit();

				// Show the roaming reminder activity
				Intent intent = new Intent(context,
						RoamingReminderActivity.class);
				// Needed because an activity is started from a context that may not itself be an
				// activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

		}

		// Not roaming
		else
		{
			// Clear roaming reminder warning
			if (sp.getBoolean(RoamingReminderHelper.ROAMING_REMINDER_KEY, true) != true) {
				// Check to see if we have turned off auto handover during
				// roaming, if so, turn it back on
				if (sp.getBoolean(RoamingReminderHelper.AUTO_HANDOVER_KEY,
						false)) {
					// A true AUTO_HANDOVER_KEY means auto handover is to be restored now that
					// roaming has ended.
					SettingsStore.setAutoHandoverEnabled(context, true);
				}
				// Clear Settings
				Editor editor = sp.edit();
				editor.putBoolean(RoamingReminderHelper.AUTO_HANDOVER_KEY,
						false);
				editor.putBoolean(RoamingReminderHelper.ROAMING_REMINDER_KEY,
						true);
				// commit writes synchronously, so both flags are stored before the method returns.
				editor.commit();
			}
		}
	}
}
