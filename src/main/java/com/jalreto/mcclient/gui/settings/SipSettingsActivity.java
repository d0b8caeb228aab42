/*
 * The account and call settings screen takes its editing from BaseEditableSettingsActivity. It
 * adds fixed choice lists for three keys, opens the simple log when a change turns logging on, and
 * handles the mic volume preference with its own seek bar dialog. The mic level is always shown
 * offset by 4, so a stored level of 4 reads as 0.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.service.SimpleLog;
import com.nordemex.nfonclient.gui.R;

/**
 * The SIP account and call settings; the mic volume has a dialog of its own.
 */
public class SipSettingsActivity extends BaseEditableSettingsActivity {

    /** The mic volume step chosen in the dialog; 4 is a gain of 1. */
    static int micVolumeLevel;

    /**
     * Kept so that a click can be matched by identity in onPreferenceTreeClick().
     */
    Preference micVolumePreference;

    @Override
    protected int getPreferencesId() {
        return R.xml.sip_setting_preference;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        micVolumePreference = findPreference(SipSettingKeys.voipMicVolume);
        // Shown relative to the level of gain 1: a stored level of 6 reads "2", and a level of 1
        // reads "-3".
        micVolumePreference.setSummary(String.valueOf(AppSettings.getMicVolume() - 4));
    }

    @Override
    protected int getChoicesId(final String key) {
        if (SipSettingKeys.transport.equals(key)) {
            return R.array.transport_values;
        } else if (SipSettingKeys.codec.equals(key)) {
            return R.array.codec_values;
        } else if (SipSettingKeys.debugLog.equals(key)) {
            return R.array.boolean_values;
        }
        // Every other key gets 0, meaning no choice list.
        return 0;
    }

    /**
     * Opens the simple log once "Debug-Log" is switched on.
     */
    @Override
    boolean applyDialogValue() {
        final boolean changed = super.applyDialogValue();
        // Acts only when a value really changed, simple logging is on and no log path is set yet,
        // so a log that is already open is left alone.
        if (changed && AppSettings.isSimpleLogEnabled() && SimpleLog.getLogPath() == null) {
            SimpleLog.openSimpleLog();
        }
        return changed;
    }

    @Override
    public boolean onPreferenceTreeClick(final PreferenceScreen screen, final Preference preference) {
        if (preference == micVolumePreference) {
            showMicVolumeDialog();
            return true;
        }
        return super.onPreferenceTreeClick(screen, preference);
    }

    private void showMicVolumeDialog() {
        final View view = getLayoutInflater().inflate(R.layout.mic_volume_dialog, null);
        final TextView label = (TextView) view.findViewById(R.id.mic_volume_label);
        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.mic_volume_seek);
        // Reloaded from the stored setting every time the dialog opens, so the bar and the label
        // start at the saved level rather than at one a previous dialog left behind.
        micVolumeLevel = AppSettings.getMicVolume();
        label.setText(getString(R.string.call_card_menu_mic_volume) + ": " + (micVolumeLevel - 4));
        // The bar works on the raw level, while the label shows it minus 4.
        seekBar.setProgress(micVolumeLevel);
        seekBar.setOnSeekBarChangeListener(new MicVolumeSeekListener(this, label));
        new AlertDialog.Builder(this).setView(view)
                .setPositiveButton(android.R.string.ok, new MicVolumeConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, new NoOpClickListener(this)).show();
    }
}
