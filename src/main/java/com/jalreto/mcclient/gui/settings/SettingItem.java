package com.jalreto.mcclient.gui.settings;

import android.preference.Preference;

/**
 * Bundles a preference with its key, order and enabled flag.
 */
public final class SettingItem {

    final BaseSettingActivity owner;

    /** Key associated with the preference that the item is to perform operations on (cannot be null). */
    public String key;

    /** Preference to perform operations on (cannot be null). */
    public Preference preference;

    /** Whether the preference is enabled. */
    public boolean enabled;

    /** Order in which to do stuff. */
    public int order;

    /**
     * Create a new setting item.
     * @param owner      Owning activity.
     * @param preference Preference to perform operations on (cannot be null).
     * @param key        Key associated with preference (cannot be null).
     * @param order      Order value.
     */
    SettingItem(final BaseSettingActivity owner, final Preference preference,
            final String key, final int order) {
        this.owner = owner;
        this.key = key;
        this.preference = preference;
        this.order = order;
        // This constructor always enables the item.
        enabled = true;
    }

    /**
     * Create a new setting item.
     * @param baseSettingActivity Owning activity.
     * @param preference Preference to perform operations on (cannot be null).
     * @param key        Key associated with preference (cannot be null).
     * @param order      Order value.
     * @param enabled    Enabled flag for preference.
     */
    SettingItem(final BaseSettingActivity baseSettingActivity, final Preference preference,
            final String key, final int order, final boolean enabled) {
        this.owner = baseSettingActivity;
        this.key = key;
        this.preference = preference;
        this.order = order;
        this.enabled = enabled;
    }
}
