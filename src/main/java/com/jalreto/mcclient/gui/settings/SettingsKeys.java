package com.jalreto.mcclient.gui.settings;

/**
 * Organisational class containing keys for settings.
 */
public final class SettingsKeys {
	
    /**
     * Key names for settings; changing a value stops it matching entries already stored under the
     * old name.
     */
    public static final String IS_UPDATED = "is_updated";
    
    public static final String IS_NETWORKMODE_CORRECTED = "is_networkmode_corrected";    

}
