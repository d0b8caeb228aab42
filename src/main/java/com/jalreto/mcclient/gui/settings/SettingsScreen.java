/*
 * The root settings screen handles three clicks itself and passes all others to the base class.
 * While it is open it is reachable through a static instance. When it closes it consumes the
 * restart flag of AppSettings and restarts the SIP registration once, if a service is running.
 */
package com.jalreto.mcclient.gui.settings;

import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;
import com.nordemex.nfonclient.gui.R;

/**
 * The root settings screen: opens the other settings screens, the configuration download, the
 * trace mail and the factory reset. When a setting changed, the registration restarts as the
 * screen closes.
 */
public class SettingsScreen extends BaseSettingActivity {

    private static SettingsScreen instance;

    /**
     * @return the open settings screen, null if there is none
     */
    public static SettingsScreen getInstance() {
        return instance;
    }

    @Override
    protected int getPreferencesId() {
        return R.xml.settings_screen;
    }

    @Override
    protected void onCreate(final android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public boolean onPreferenceTreeClick(final PreferenceScreen screen, final Preference preference) {
        if ("ota_download".equals(preference.getKey())) {
            // Starts the configuration download from the redirect URL of AppSettings.
            new OtaDownloadHelper(this, AppSettings.getRedirectUrl(), null).startOtaDownload(this, true, false);
            return true;
        }
        if ("send_trace".equals(preference.getKey())) {
            AppLog.sendLogByMail(this);
            return true;
        }
        if ("factory_reset".equals(preference.getKey())) {
            new FactoryResetDialog(this).showResetDialog();
            return true;
        }
        return super.onPreferenceTreeClick(screen, preference);
    }

    @Override
    protected void onDestroy() {
        // A newer screen may have registered itself before this one is destroyed, and clearing
        // only this screen's own entry keeps the newer one reachable.
        if (instance == this) {
            instance = null;
        }
        if (AppSettings.isRestartRequired()) {
            // The flag is cleared first, so later screens do not restart again for the same
            // changes, even when no service is running.
            AppSettings.setRestartRequired(false);
            if (SipService.getInstance() != null) {
                SipService.getInstance().restartRegistration();
            }
        }
        super.onDestroy();
    }
}
