/*
 * Builds a preference screen from a subclass's xml. Once, at creation, it removes the settings
 * whose visibility exceeds the user's access level and keeps them in hiddenItems. The remaining
 * settings show their stored value as their summary.
 */
package com.jalreto.mcclient.gui.settings;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import com.jalreto.features.AppUtils;

/**
 * Settings screen built from a preference xml. Settings the access level does not reach are
 * taken off the screen, and each setting of the client settings shows its value.
 */
public abstract class BaseSettingActivity extends PreferenceActivity {

    /** The settings taken off the screen. */
    final List<SettingItem> hiddenItems = new ArrayList<SettingItem>();

    /**
     * @return the id of the preference xml of the screen
     */
    protected abstract int getPreferencesId();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setAppContext(getApplicationContext());
        addPreferencesFromResource(getPreferencesId());
        applyAccess(getPreferenceScreen());
    }

    /**
     * Removes the settings whose visibility is above the access level and shows the values of
     * the others.
     */
    private void applyAccess(final PreferenceGroup group) {
        final int access = SettingsAccessControl.getAccessLevel(this);
        // Walks backward, so removing a preference does not shift the ones still to be visited.
        // Only the group's direct children are checked.
        for (int i = group.getPreferenceCount() - 1; i >= 0; i--) {
            final Preference preference = group.getPreference(i);
            final String key = preference.getKey();
            if (key != null && SettingsAccessControl.getSettingVisibility(this, key) > access) {
                // Keeps the position and enabled state the setting had when it was removed.
                hiddenItems.add(new SettingItem(this, preference, key, i, preference.isEnabled()));
                group.removePreference(preference);
            } else if (key != null && preference.getIntent() == null) {
                showValue(preference);
            }
        }
    }

    /**
     * Shows the stored value of a setting as its summary; a password is not shown.
     */
    void showValue(final Preference preference) {
        final String value = SettingsStore.getString(this, getPackageName() + "_preferences",
                preference.getKey());
        // With no stored value, the summary from the xml stays; keys containing "Password" never
        // show their value.
        if (value != null && !preference.getKey().contains("Password")) {
            preference.setSummary(value);
        }
    }
}
