/*
 * Picks a drawable resource id for a presence state, choosing between two icon sets according to
 * AppUtils.hasThreePresenceStates(). getIcon sends states 1 to 5 to the single-state getters, and
 * any other value falls back to an offline or unknown drawable. The flag is read again on every
 * call and is never cached, so the icon set follows its current value.
 */
package com.jalreto.mcclient.chat;

import com.jalreto.features.AppUtils;
import com.nordemex.nfonclient.gui.R;

/**
 * Resolves drawable resources for presence states.
 */
public final class PresenceIcons {
	public static int getOnlineIcon() {
        return AppUtils.hasThreePresenceStates() ? R.drawable.presence_amc_online
                : R.drawable.presence_online;
    }

    /**
     * States use the 1 to 5 numbering that PresenceStates.mapState returns; for example, raw 0
     * maps to 1 and so gets the online icon.
     */
    public static int getIcon(int state) {
        switch (state) {
            case 1:
                return getOnlineIcon();

            case 2:
                return getBusyIcon();

            case 3:
                return getDndIcon();

            case 4:
                return getUnavailableIcon();

            case 5:
                return getOfflineIcon();

            // Values outside 1 to 5, such as 0 or a negative, land here; in three-state mode this
            // is the same drawable that getOfflineIcon returns.
            default:
                return AppUtils.hasThreePresenceStates() ? R.drawable.presence_amc_offline
                        : R.drawable.presence_unknown;
        }
    }

    /**
     * In three-state mode getUnavailableIcon returns this same presence_amc_busy drawable, so
     * states 2 and 4 show alike there.
     */
    public static int getBusyIcon() {
        return AppUtils.hasThreePresenceStates() ? R.drawable.presence_amc_busy
                : R.drawable.presence_away;
    }

    private static int getMappedIcon(int state) {
        return getIcon(PresenceStates.mapState(state));
    }

    public static int getDndIcon() {
        return AppUtils.hasThreePresenceStates() ? R.drawable.presence_amc_unavailable
                : R.drawable.presence_dnd;
    }

    public static int getUnavailableIcon() {
        return AppUtils.hasThreePresenceStates() ? R.drawable.presence_amc_busy
                : R.drawable.presence_unavailable;
    }

    public static int getOfflineIcon() {
        return AppUtils.hasThreePresenceStates() ? R.drawable.presence_amc_offline
                : R.drawable.presence_offline;
    }

    private static int getUnknownIcon() {
        return AppUtils.hasThreePresenceStates() ? R.drawable.presence_amc_offline
                : R.drawable.presence_unknown;
    }
}
