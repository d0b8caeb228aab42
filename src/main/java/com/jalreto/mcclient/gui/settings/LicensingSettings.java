/*
 * Displays the licence state from the stored licence values and the static flags of SipService,
 * and lets the user start an activation by clicking the key. showState() fills both summaries and
 * disables the key once activated. When an activation ends, finishActivation() drops the dialog
 * and calls showState() again, so a key saved through savePreference() under the same section
 * appears then.
 */
package com.jalreto.mcclient.gui.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.jalreto.mcclient.gui.ActivationDialog;
import com.jalreto.mcclient.service.LicenseControl;
import com.jalreto.mcclient.service.SipService;
import com.nordemex.nfonclient.gui.R;

/**
 * Shows the licence state: the key, or the days left of the trial, or that it has expired. A
 * click on the key opens the activation.
 */
public class LicensingSettings extends BaseSettingActivity {

    /**
     * Must match the section SettingsStore uses for the licence values, because the key and the
     * install time are read from it here.
     */
    private static final String SECTION = "LicensingSettings";

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** The open activation dialog. */
    ActivationDialog license;

    @Override
    protected int getPreferencesId() {
        return R.xml.licensing_settings;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showState();
    }

    /**
     * Shows the stored key and the state of the trial.
     */
    private void showState() {
        findPreference("license_key").setSummary(SettingsStore.getString(this, SECTION, "license_key", ""));
        final Preference expire = findPreference("expire");
        // Activated wins over expired, and a day count is shown only when neither flag is set.
        if (SipService.activated) {
            expire.setSummary(R.string.already_activated);
        } else if (SipService.expired) {
            expire.setSummary(R.string.settings_trial_expired);
        } else {
            final String install = SettingsStore.getString(this, SECTION, "install");
            // Without a stored install time the expire summary keeps whatever it already had.
            if (install != null) {
                final long left = Long.parseLong(install) + LicenseControl.TRIAL_PERIOD_MS - System.currentTimeMillis();
                // Rounds the rest up to whole days: with 1.5 days left, (1.5 d + 1 d − 1 ms) / 1 d
                // = 2, so a trial with only hours left still reads 1.
                expire.setSummary(getString(R.string.settings_trial_days_left, (left + DAY_MS - 1) / DAY_MS));
            }
        }
        setActivated(Boolean.valueOf(SipService.activated));
    }

    @Override
    public boolean onPreferenceTreeClick(final PreferenceScreen screen, final Preference preference) {
        if ("license_key".equals(preference.getKey())) {
            // The dialog is told whether the trial has expired, and the reference stays set until
            // finishActivation() clears it.
            license = new ActivationDialog(this, SipService.expired, new LicenseResultListener(this));
            license.show();
            return true;
        }
        return super.onPreferenceTreeClick(screen, preference);
    }

    void savePreference(final String key, final String value) {
        SettingsStore.putString(this, SECTION, key, value);
    }

    /**
     * An activated licence cannot be activated again.
     */
    void setActivated(final Boolean activated) {
        findPreference("license_key").setEnabled(!activated.booleanValue());
    }

    /**
     * Ends the activation and shows the licence state again.
     */
    static void finishActivation(final LicensingSettings settings) {
        settings.license = null;
        settings.showState();
    }
}
