/*
 * Turns a tap on a setting into a SettingDialog and writes the confirmed value to SettingsStore.
 * Subclasses choose the dialog by returning an array id from getChoicesId for settings picked from
 * a list. applyDialogValue stores and shows the value of the open dialog, and closeDialog
 * dismisses it. The static confirmed field records the last screen that stored a change, which
 * onSettingConfirmed checks before asking for a restart.
 */
package com.jalreto.mcclient.gui.settings;

import java.util.Arrays;

import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.nordemex.nfonclient.gui.R;

/**
 * Settings screen whose settings are edited in a SettingDialog: a choice for the settings with a
 * list of values, a text entry for the others. The value is stored in the client settings.
 */
public abstract class BaseEditableSettingsActivity extends BaseSettingActivity {

    /** The screen whose dialog was confirmed last. */
    private static BaseEditableSettingsActivity confirmed;

    /** A setting of this screen has been changed. */
    boolean settingChanged;

    private SettingDialog dialog;

    /**
     * @return the id of the array of values the setting is chosen from, 0 for a text entry
     */
    protected int getChoicesId(final String key) {
        return 0;
    }

    @Override
    public boolean onPreferenceTreeClick(final PreferenceScreen screen, final Preference preference) {
        final String key = preference.getKey();
        // Settings without a key, or with their own intent, get the default handling.
        if (key == null || preference.getIntent() != null) {
            return super.onPreferenceTreeClick(screen, preference);
        }
        final String value = SettingsStore.getString(this, getPackageName() + "_preferences", key, "");
        final int choices = getChoicesId(key);
        if (choices != 0) {
            // The current value's place in the array preselects the choice; it is -1 when the
            // stored value is not in the list.
            dialog = new ChoicePreferenceDialog(this, preference, R.string.settings_edit, choices,
                    Arrays.asList(getResources().getStringArray(choices)).indexOf(value));
        } else {
            // Keys containing "Password" get password input; all others get plain text entry.
            dialog = new TextEntryDialog(this, preference, R.layout.settings_text_entry,
                    R.string.settings_edit, TextEntryDialog.NO_ID, TextEntryDialog.NO_ID, value,
                    key.contains("Password") ? new InputType[] { InputType.PASSWORD } : null);
        }
        dialog.setListener(new EditableSettingsListener(this));
        dialog.show();
        return true;
    }

    /**
     * Stores the value of the open dialog.
     *
     * @return whether the value changed
     */
    boolean applyDialogValue() {
        final Preference preference = dialog.getPreference();
        final int choices = getChoicesId(preference.getKey());
        String value = dialog.getValue();
        if (choices != 0) {
            // A choice dialog returns the chosen index as text. A value below 0 means nothing was
            // chosen, and then nothing is stored.
            final int index = Integer.parseInt(value);
            if (index < 0) {
                return false;
            }
            value = getResources().getStringArray(choices)[index];
        }
        final String old = SettingsStore.getString(this, getPackageName() + "_preferences",
                preference.getKey(), "");
        // An unchanged value is neither stored nor marks this screen as confirmed.
        if (old.equals(value)) {
            return false;
        }
        SettingsStore.saveValue(this, preference.getKey(), value);
        showValue(preference);
        // Remembered for onSettingConfirmed, which checks this screen's settingChanged.
        confirmed = this;
        return true;
    }

    void closeDialog() {
        // Works with no dialog open; the field is always cleared.
        if (dialog != null && dialog.dialog != null) {
            dialog.dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * After a changed setting was confirmed, the service restarts with it when the settings
     * are left.
     */
    static void onSettingConfirmed() {
        // All three must hold: a screen confirmed a change, that screen's settingChanged is set,
        // and AppUtils reports that a restart is needed.
        if (confirmed != null && confirmed.settingChanged && AppUtils.isRestartNeeded()) {
            AppSettings.setRestartRequired(true);
        }
    }
}
