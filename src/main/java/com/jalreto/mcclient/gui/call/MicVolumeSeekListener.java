/*
 * Seek bar listener that stores each new position as the microphone volume level and relabels the
 * bar with that setting shifted down by 4.
 */
package com.jalreto.mcclient.gui.call;

import android.widget.SeekBar;
import android.widget.TextView;

import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.media.AudioSettings;
import com.nordemex.nfonclient.gui.R;

final class MicVolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final CallCard callCard;
    final TextView label;

    MicVolumeSeekListener(CallCard cardDialerMini, TextView label) {
        this.callCard = cardDialerMini;
        this.label = label;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs on every change, whether from the user or set in code, since fromUser is not
        // checked.
        AudioSettings.setVolumeLevel(this.callCard.getApplicationContext(), progress);
        // The label reads the stored setting back rather than using progress: a stored 4 shows as
        // 0 and a stored 0 shows as -4.
        this.label.setText(this.callCard.getString(R.string.call_card_menu_mic_volume) + ": " + (AppSettings.getMicVolume() - 4));
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
