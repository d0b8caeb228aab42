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
}
