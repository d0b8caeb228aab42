/*
 * Seek bar listener that writes each progress change into the shared static
 * SipSettingsActivity.micVolumeLevel and shows the value in a label. The confirm listener later
 * applies that stored level.
 */
package com.jalreto.mcclient.gui.settings;

import android.widget.SeekBar;
import android.widget.TextView;

import com.nordemex.nfonclient.gui.R;

final class MicVolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

    final SipSettingsActivity activity;

    final TextView view;

    MicVolumeSeekListener(final SipSettingsActivity sipSettingsActivity, final TextView textView) {
        this.activity = sipSettingsActivity;
        this.view = textView;
    }

    /**
     * Update the UI when the progress bar value changes.
     */
    public final void onProgressChanged(final SeekBar seekBar, final int progress,
            final boolean fromUser) {
        SipSettingsActivity.micVolumeLevel = progress;
        // The label shows progress minus 4, so progress 0 reads -4 and progress 4 reads 0.
        view.setText(activity.getString(R.string.call_card_menu_mic_volume) + ": "
                + (SipSettingsActivity.micVolumeLevel - 4));
    }

    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
