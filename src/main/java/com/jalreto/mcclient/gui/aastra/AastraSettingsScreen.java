/*
 * Shows the service settings from an XML preference file and intercepts two of its entries: the
 * log output opens a choice dialog, and the factory reset opens a restart dialog. The open screen
 * is kept statically so that other code can reach it while it exists.
 */
package com.jalreto.mcclient.gui.aastra;

import android.app.AlertDialog;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.jalreto.mcclient.gui.settings.BaseSettingActivity;
import com.nordemex.nfonclient.gui.R;

/**
 * The service settings: the log output and the factory reset of the service menu.
 */
public class AastraSettingsScreen extends BaseSettingActivity {

    private static AastraSettingsScreen instance;

    /**
     * @return the open service settings screen, null if there is none
     */
    public static AastraSettingsScreen getInstance() {
        return instance;
    }

    @Override
    protected int getPreferencesId() {
        return R.xml.aastra_main_settings;
    }

    @Override
    protected void onCreate(final android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public boolean onPreferenceTreeClick(final PreferenceScreen screen, final Preference preference) {
        // Returning true marks the click as handled, so the base class does nothing more for these
        // two keys. All other keys fall through to its default handling.
        if ("log_output".equals(preference.getKey())) {
            new AlertDialog.Builder(this).setTitle(R.string.aastra_log_output)
                    .setItems(R.array.log_output_values, new AastraSettingsScreenChoiceListener(this))
                    .setNegativeButton(android.R.string.cancel, new AastraSettingsScreenCancelListener(this)).show();
            return true;
        }
        if ("aastra_factory_reset".equals(preference.getKey())) {
            new AastraFactoryResetDialog(this).showRestartDialog();
            return true;
        }
        return super.onPreferenceTreeClick(screen, preference);
    }

    @Override
    protected void onDestroy() {
        // A newer screen may already have replaced the reference, so only this screen's own entry
        // is cleared.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
