package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.content.res.Resources;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.gui.VersionInfo;
import com.jalreto.mcclient.gui.aastra.AastraSettingsScreen;
import com.jalreto.mcclient.service.AppLog;
import com.nordemex.nfonclient.gui.R;

/**
 * Access control layer for the settings module.
 */
public final class SettingsAccessControl {
    /** Logger tag. */
    private static final String TAG = "SettingsAccess";

    /** Current access level. */
    private static int accessLevel = AccessLevel.LEVEL_NONE;

    /** Timestamp for when access was granted. */
    private static long grantedTime = 0;

    /** Timestamp for last access time check. */
    private static long lastCheckTime = 0;

    /** Timestamp for when full access expires. */
    private static long expiryTime = 0;

    /** Cached keys of hidden settings. */
    private static String[] hiddenSettings = null;

    /** Cached keys of removed settings. */
    private static String[] removedSettings = null;

    /** Check for manual build. */
    private static final boolean IS_MANUAL_BUILD = VersionInfo.getVersionString().equals("Manual Build");

    /**
     * Private constructor.
     */
    private SettingsAccessControl() {
    }

    /**
     * Check the current access level.
     * @param context Associated context.
     * @return Access level (hidden, removed or none).
     */
    public static int getAccessLevel(final Context context) {
        // A build whose version string is exactly "Manual Build" always reports LEVEL_REMOVED and
        // skips the expiry check below.
        if (IS_MANUAL_BUILD) {
            return AccessLevel.LEVEL_REMOVED;
        }

        // check the current access level
        if (accessLevel != AccessLevel.LEVEL_NONE) {
            // A granted level is dropped when the clock reads earlier than the grant or the
            // previous check, so winding the clock back ends access, as does passing the expiry
            // time.
            long currentTime = System.currentTimeMillis();
            if (currentTime < grantedTime
                    || currentTime < lastCheckTime
                    || currentTime > expiryTime) {
                accessLevel = AccessLevel.LEVEL_NONE;
                // Dropping the level also restores the default config.
                SettingsAccessControl.resetConfig(context);
            }
            // Updated on every check while a level is held, so the next call can tell if the clock
            // went backwards.
            lastCheckTime = currentTime;
        }
        return accessLevel;
    }

    /**
     * Get the correct visibility of a setting depending on the current access level.
     * @param context Associated context.
     * @param key Setting key.
     * @return Setting visibility (hidden, removed or none).
     */
    protected static int getSettingVisibility(final Context context, final String key) {
        // The removed list is searched before the hidden list, so a key found in both is reported
        // as removed.
        int result = AccessLevel.LEVEL_NONE;
        // try to found entry in removed settings
        try {
            if (removedSettings == null) {
                // Loaded once and cached until resetAccessState clears it; if the resource is
                // missing the array stays null and the lookup is retried on the next call.
                removedSettings = context.getResources().getStringArray(R.array.removed_settings);
            }
            if (removedSettings != null && removedSettings.length > 0) {
                for (String item : removedSettings) {
                    if (item.equals(key)) {
                        return AccessLevel.LEVEL_REMOVED;
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            AppLog.logError(TAG, "array removed_settings not found - " + e.toString());
        }
        try {
            if (hiddenSettings == null) {
                hiddenSettings = context.getResources().getStringArray(R.array.hidden_settings);
            }
            if (hiddenSettings != null && hiddenSettings.length > 0) {
                for (String item : hiddenSettings) {
                    if (item.equals(key)) {
                        return AccessLevel.LEVEL_HIDDEN;
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            AppLog.logError(TAG, "array hidden_settings not found - " + e.toString());
        }
        return result;
    }

    /**
     * Reset the access state.
     */
    public static void resetAccessState() {
        // Clears the grant and the cached arrays, so the next visibility lookup reloads them from
        // resources.
        accessLevel = AccessLevel.LEVEL_NONE;
        grantedTime = 0;
        lastCheckTime = 0;
        expiryTime = 0;

        // clear cached items
        hiddenSettings = null;
        removedSettings = null;
    }

    /**
     * Grant full access to settings.
     * @param context Associated context.
     */
    protected static void grantFullAccess(final Context context) {
        // Full access lasts 24 hours, 86,400,000 ms, from the moment it is granted.
        final long ONE_DAY = 24L * 60 * 60 * 1000;

        accessLevel = AccessLevel.LEVEL_HIDDEN;
        grantedTime = System.currentTimeMillis();
        expiryTime = grantedTime + ONE_DAY;
        // Marks the config for reset so resetIfRequired restores the defaults later, even after a
        // restart of the settings screens.
        SettingsStore.setResetRequired(context, true);
        SettingsStore.clearCache();
        AppLog.logDebug(TAG, "Set access level to " + accessLevel + ". Exiting settings...");
        // exit settings
        try {
            // Closes any open settings screens so they are rebuilt at the new access level; an
            // exception while finishing is only logged.
            if (AboutInfo.getInstance() != null) {
                AboutInfo.getInstance().finish();
            }
            if (SettingsScreen.getInstance() != null) {
                SettingsScreen.getInstance().finish();
            }
            if (AastraSettingsScreen.getInstance() != null) {
                AastraSettingsScreen.getInstance().finish();
            }
        } catch (Exception e) {
            AppUtils.logException(TAG, e);
        }
    }

    /**
     * Check if config is ok for current access level.
     * @param context Associated context.
     */
    public static void resetIfRequired(final Context context) {
        // check the store to see if config reset is needed
        if (SettingsStore.isResetRequired(context)) {
            SettingsAccessControl.resetConfig(context);
        }
    }

    /**
     * Reset the profile to default settings.
     */
    private static void resetConfig(final Context context) {
        AppLog.logDebug(TAG, "Resetting the config.");
        SettingsStore.restoreDefaults();
        AppUtils.resetProfile(context, false);
        // The reset flag is cleared only after the defaults and profile have been restored.
        SettingsStore.setResetRequired(context, false);
    }
}
