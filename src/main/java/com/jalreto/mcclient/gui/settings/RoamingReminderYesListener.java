/*
 * Yes-button listener of the roaming reminder: it clears the reminder-shown setting, sets a
 * handover-changed flag in default shared preferences and finishes the activity.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class RoamingReminderYesListener implements DialogInterface.OnClickListener {
    final RoamingReminderActivity activity;

    RoamingReminderYesListener(RoamingReminderActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        SettingsStore.setRoamingReminderShown(activity, false);
        SharedPreferences.Editor editor =
                   PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putBoolean("com.jalreto.mcclient.service.SipService.AUTO_HANDOVER_CHANGED", true);
        // commit writes synchronously, so the flag is stored before the activity finishes.
        editor.commit();
        activity.finish();
    }
}
