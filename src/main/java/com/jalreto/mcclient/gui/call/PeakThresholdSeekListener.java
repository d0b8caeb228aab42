/*
 * Seek bar listener that saves each position as the peak threshold setting and relabels the bar
 * with the stored value followed by a percent sign.
 */
package com.jalreto.mcclient.gui.call;

import android.widget.SeekBar;
import android.widget.TextView;

import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.gui.settings.SettingsStore;
import com.nordemex.nfonclient.gui.R;

final class PeakThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {
    final CallCard callCard;
    final TextView label;

    PeakThresholdSeekListener(CallCard cardDialerMini, TextView label) {
        this.callCard = cardDialerMini;
        this.label = label;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The position is stored as a string on every change, user-made or not, since fromUser is
        // not checked.
        SettingsStore.setPeakThreshold(this.callCard.getApplicationContext(), String.valueOf(progress));
        // The text comes from the setting read back through AppSettings, not from progress,
        // followed by %.
        this.label.setText(this.callCard.getString(R.string.peak_threshold) + ": " + AppSettings.getPeakThreshold() + "%");
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
