/*
 * Runnable that sets the IM settings' presence summary to the display name of the state at the
 * given index; it does nothing while presencePreference is null.
 */
package com.jalreto.mcclient.gui.settings;

import com.jalreto.mcclient.chat.PresenceStates;

/**
 * 
 * Runner updating presence summary
 *
 */
final class SummaryUpdater implements Runnable {
    // Owner
    final IMSettings owner;
    // Index
    final int index;

    // Constructor
    SummaryUpdater(final IMSettings owner, final int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        if (owner.presencePreference != null) {
            owner.presencePreference.setSummary(PresenceStates.getStateName(owner, index));
        }
    }
} // SummaryUpdater
