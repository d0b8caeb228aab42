/*
 * Holds the preference keys for reset-on-restart, SIM and home SIM data, feature file and LCR
 * download results, and the last OTA download with its phone number.
 */
package com.jalreto.mcclient.gui.settings;

public final class PreferenceKeys {
	public static final String resetConfigOnRestart = "reset_config_on_restart";
	
	public static final String sim = "sim";
	public static final String featureFileDownloadSuccess = "feature_file_download_success";
	public static final String lcrDownloadSuccess = "lcr_download_success";
    public static final String lastOtaDownload = "last_ota_download";
        public static final String lastOtaDownloadPhonenr = "last_ota_download_phonenr";    
	public static final String homeSim = "home_sim";
}
