/*
 * No-button listener of the roaming reminder: it finishes the activity and changes no settings.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

final class RoamingReminderNoListener implements DialogInterface.OnClickListener {
    final RoamingReminderActivity activity;

    RoamingReminderNoListener(RoamingReminderActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }
}
