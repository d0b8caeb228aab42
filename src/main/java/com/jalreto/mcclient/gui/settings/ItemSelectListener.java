/*
 * Handles a pick from the presence-state list. The chosen index is sent to PresenceManager as a
 * state code, and only a true result updates the summary to the matching item text.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.chat.PresenceManager;

/**
 * 
 * Listener called when an item is selected from list of possible presence states
 *
 */
final class ItemSelectListener implements DialogInterface.OnClickListener {
    // Items
    final String[] items;

    // Owner
    final IMSettings owner;

    // Constructor
    ItemSelectListener(final IMSettings owner, final String[] items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int item) {
        try {
            if (PresenceManager.getInstance(owner).setPresenceStateByCode(item)) {
                owner.presencePreference.setSummary(items[item]);
            }
        } catch (final IllegalStateException e) {
            AppUtils.log("IMSettings", e);
        }
    }
} // ItemSelectListener
