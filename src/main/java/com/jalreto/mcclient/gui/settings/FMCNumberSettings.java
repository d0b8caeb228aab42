/*
 * Edits the mobile network numbers through the editable settings screen and starts a contact sync
 * after a stored change.
 */
package com.jalreto.mcclient.gui.settings;

import com.nordemex.nfonclient.gui.R;

/**
 * The numbers of the calls through the mobile network (FMC): outgoing, incoming and handover.
 */
public class FMCNumberSettings extends BaseEditableSettingsActivity {

    @Override
    protected int getPreferencesId() {
        return R.xml.setting_fmc_numbers;
    }

    /**
     * A changed number is synced into the address book: the contact holding the MTC numbers is
     * made anew.
     */
    @Override
    boolean applyDialogValue() {
        final boolean changed = super.applyDialogValue();
        // Only a stored change starts the sync, with one new thread per change.
        if (changed) {
            new ContactSyncThread(this, "ContactSyncThread").start();
        }
        return changed;
    }
}
