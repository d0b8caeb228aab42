/*
 * Shows one dialog at launch that cannot be cancelled. OK switches automatic handover off in the
 * client settings and then hands on to RoamingReminderYesListener, and Cancel goes to
 * RoamingReminderNoListener.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.nordemex.nfonclient.gui.R;

/**
 * Asks while roaming whether automatic handover is to be turned off; yes turns it off until the
 * roaming ends.
 */
public class RoamingReminderActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final RoamingReminderYesListener yes = new RoamingReminderYesListener(this);
        // Because it cannot be cancelled, back or a touch outside cannot close it; one of the two
        // buttons has to be chosen.
        new AlertDialog.Builder(this).setMessage(R.string.roaming_reminder).setCancelable(false)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The setting is stored before the yes listener runs.
                        SettingsStore.setAutoHandoverEnabled(RoamingReminderActivity.this, false);
                        yes.onClick(dialog, which);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new RoamingReminderNoListener(this)).show();
    }
}
