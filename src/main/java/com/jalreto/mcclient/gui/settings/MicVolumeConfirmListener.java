/*
 * Dialog OK handler that applies the microphone level chosen on the seek bar, held in the static
 * SipSettingsActivity.micVolumeLevel, and then refreshes the preference summary.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.media.AudioSettings;

final class MicVolumeConfirmListener implements DialogInterface.OnClickListener {

    final SipSettingsActivity activity;

    MicVolumeConfirmListener(final SipSettingsActivity sipSettingsActivity) {
        this.activity = sipSettingsActivity;
    }

    /**
     * Set the microphone volume to the progress bar value chosen by the user.
     */
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        AudioSettings.setVolumeLevel(activity.getApplicationContext(), SipSettingsActivity.micVolumeLevel);
        // The summary shows the stored volume minus 4, the same offset the seek bar label uses.
        activity.micVolumePreference.setSummary(String.valueOf(AppSettings.getMicVolume() - 4));
    }
}
