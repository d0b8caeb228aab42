/*
 * Wraps SharedPreferences for the app. Every value lives in a named file, a section, opened
 * private to the app, and every write commits synchronously. The client settings are the file
 * named after the package plus "_preferences", which is the file
 * PreferenceManager.getDefaultSharedPreferences opens, so saveValue() and
 * setRoamingReminderShown() write to the same store. Typed helpers fix the section and key of
 * particular values. clearAll() wipes the client settings and a fixed list of sections and leaves
 * every other section untouched.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalreto.features.AppUtils;
import com.nordemex.nfonclient.gui.R;

/**
 * Persistent settings. Each section is a SharedPreferences file of its own, for example
 * "LicensingSettings" or "ExtraSettings"; values are kept as strings unless a typed accessor is
 * used.
 */
public final class SettingsStore {

    /** Section of the licence values. */
    private static final String LICENSING_SECTION = "LicensingSettings";

    /**
     * Reads a string value.
     *
     * @return the stored value, or def if there is none
     */
    public static String getString(final Context context, final String section, final String key, final String def) {
        // The section name is the SharedPreferences file name, and a file that does not exist yet
        // reads as empty, so def comes back.
        return context.getSharedPreferences(section, Context.MODE_PRIVATE).getString(key, def);
    }

    /**
     * Stores a string value; it is written to storage before this returns.
     */
    public static void putString(final Context context, final String section, final String key, final String value) {
        // commit() writes synchronously and its success result is dropped.
        context.getSharedPreferences(section, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Stores a value of the client settings, the default preferences of the app that
     * AppSettings reads.
     */
    public static void saveValue(final Context context, final String key, final String value) {
        // The package name plus "_preferences" is the default preferences file of Android, the one
        // preference screens bind to.
        putString(context, context.getPackageName() + "_preferences", key, value);
    }

    /**
     * Stores the mic peak threshold in percent as "Peak-Threshold" of the client settings.
     */
    public static void setPeakThreshold(final Context context, final String value) {
        saveValue(context, "Peak-Threshold", value);
    }

    /**
     * Stores the licence key as "license_key" of the licence values.
     */
    public static void setLicenseKey(final Context context, final String key) {
        putString(context, LICENSING_SECTION, "license_key", key);
    }

    /**
     * Stores the install time in milliseconds as "install" of the licence values.
     */
    public static void saveInstallTime(final Context context, final long installTime) {
        // Kept as a decimal string, which LicensingSettings parses back with Long.parseLong to
        // count the trial days.
        putString(context, LICENSING_SECTION, "install", String.valueOf(installTime));
    }

    /**
     * Reads a string value.
     *
     * @return the stored value, or null if there is none
     */
    public static String getString(final Context context, final String section, final String key) {
        return getString(context, section, key, null);
    }

    /**
     * Reads a boolean value.
     *
     * @return the stored value, false if there is none
     */
    public static boolean getBoolean(final Context context, final String section, final String key) {
        // An absent key reads as false, so isResetRequired() and the download flags start false on
        // a fresh install or after their section has been cleared.
        return context.getSharedPreferences(section, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * Stores a boolean value; it is written to storage before this returns.
     */
    public static void putBoolean(final Context context, final String section, final String key, final boolean value) {
        context.getSharedPreferences(section, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    /** Section of the values that are no client settings. */
    private static final String EXTRA_SECTION = "ExtraSettings";

    /** Sections a factory reset deletes besides the client settings; the licence values stay. */
    private static final String[] RESET_SECTIONS = { "IMSettings", "LcrSettings", EXTRA_SECTION,
            "ForwardingStatusSettings", "DNDStatusSettings" };

    /**
     * Stores the URL of the client configuration as "Ota-Url" of the client settings.
     */
    public static void saveOtaUrl(final Context context, final String url) {
        saveValue(context, SipSettingKeys.otaUrl, url);
    }

    /**
     * Stores the time of the last configuration download.
     */
    public static void saveOtaTimestamp(final Context context, final String millis) {
        putString(context, EXTRA_SECTION, PreferenceKeys.lastOtaDownload, millis);
    }

    /**
     * Deletes the client settings and the other sections (factory reset); the licence values stay.
     */
    public static void clearAll(final Context context) {
        // The client settings are cleared first, then each listed section. "LicensingSettings" and
        // "FeatureSettings" are not in the list, so the licence key, the install time and the
        // features download flag survive a reset. The roaming reminder flag lives in the default
        // file, so it is cleared.
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .clear().commit();
        for (String section : RESET_SECTIONS) {
            context.getSharedPreferences(section, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    /**
     * Same as {@link #clearAll(Context)}: every setting goes back to its default.
     */
    public static void resetToDefaults(final Context context) {
        clearAll(context);
    }

    /**
     * Removes the values of the hidden settings from the client settings, so they read their
     * defaults again.
     */
    public static void restoreDefaults() {
        final Context context = AppUtils.getAppContext();
        final SharedPreferences.Editor editor = context.getSharedPreferences(
                context.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit();
        // All keys are removed through one editor and a single commit, so they are applied
        // together.
        for (String key : context.getResources().getStringArray(R.array.hidden_settings)) {
            editor.remove(key);
        }
        editor.commit();
    }

    /**
     * Values are read from storage on every call, so no cache is kept to drop.
     */
    public static void clearCache() {
    }

    /**
     * @return whether the configuration is to be reset at the next start
     */
    public static boolean isResetRequired(final Context context) {
        // Reads the flag setResetRequired() stores in the extra section; it is false until set.
        return getBoolean(context, EXTRA_SECTION, PreferenceKeys.resetConfigOnRestart);
    }

    public static void setResetRequired(final Context context, final boolean required) {
        putBoolean(context, EXTRA_SECTION, PreferenceKeys.resetConfigOnRestart, required);
    }

    /**
     * Stores the log output mode: 0 off, 1 system log, 2 file and system log.
     */
    public static void storeLogOutputMode(final Context context, final int mode) {
        // The mode is saved as its decimal string, so 2 becomes "2".
        saveValue(context, "Log-Output", String.valueOf(mode));
    }

    /**
     * Stores whether the roaming reminder is to be shown, in the key RoamingReminderHelper reads.
     */
    public static void setRoamingReminderShown(final Context context, final boolean shown) {
        // Goes through getDefaultSharedPreferences, which opens the same file as saveValue().
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("com.jalreto.mcclient.service.SipService.REMINDER_ROAMING_ON", shown).commit();
    }

    /**
     * Stores the automatic handover switch as "Auto-Handover" of the client settings.
     */
    public static void setAutoHandoverEnabled(final Context context, final boolean enabled) {
        // Stored as the string "true" or "false", like every other client setting here.
        saveValue(context, SipSettingKeys.autoHandover, String.valueOf(enabled));
    }

    /**
     * Stores the own presence state the user chose, as "presence_state" of the IM settings.
     */
    public static void savePresenceState(final Context context, final String state) {
        putString(context, "IMSettings", "presence_state", state);
    }

    /**
     * Stores the phone number of the new SIM card as the client's calling number
     * ("Calling-Number").
     */
    public static void saveSimNumber(final String number) {
        // Taken from AppUtils because no context is passed in; without one, nothing is stored.
        final Context context = com.jalreto.features.AppUtils.getAppContext();
        if (context != null) {
            saveValue(context, "Calling-Number", number);
        }
    }

    /**
     * Stores the desk phone number ("DeskPhone-Number") of the desk and fast-forward features.
     */
    public static void setDeskphoneNumber(final Context context, final String number) {
        saveValue(context, "DeskPhone-Number", number);
    }

    /**
     * Records whether the last feature file download succeeded ("downloaded" of "FeatureSettings").
     */
    public static void setFeaturesDownloaded(final Context context, final boolean success) {
        // A null context is ignored and nothing is recorded.
        if (context != null) {
            putBoolean(context, "FeatureSettings", "downloaded", success);
        }
    }

    /**
     * Records whether the last LCR table download succeeded ("downloaded" of "LcrSettings").
     */
    public static void setLcrDownloadSuccessful(final Context context, final boolean success) {
        // Unlike FeatureSettings, LcrSettings is in RESET_SECTIONS, so a factory reset clears this
        // flag.
        if (context != null) {
            putBoolean(context, "LcrSettings", "downloaded", success);
        }
    }
}
