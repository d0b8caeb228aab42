package com.jalreto.mcclient.gui.settings;

import android.content.Context;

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
        return context.getSharedPreferences(section, Context.MODE_PRIVATE).getString(key, def);
    }

    /**
     * Stores a string value; it is written to storage before this returns.
     */
    public static void putString(final Context context, final String section, final String key, final String value) {
        context.getSharedPreferences(section, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Stores a value of the client settings, the default preferences of the app that
     * AppSettings reads.
     */
    public static void saveValue(final Context context, final String key, final String value) {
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
        return context.getSharedPreferences(section, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * Stores a boolean value; it is written to storage before this returns.
     */
    public static void putBoolean(final Context context, final String section, final String key, final boolean value) {
        context.getSharedPreferences(section, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }
}
