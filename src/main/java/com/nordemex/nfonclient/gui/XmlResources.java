/*
 * Maps each XML settings or widget resource to a named int constant, with a trailing comment
 * naming its file; the twelve values run one apart from 0x7f050000 to 0x7f05000b, in declaration
 * order.
 */
package com.nordemex.nfonclient.gui;

/**
 * Additional xml resources used throughout the application.
 */

public final class XmlResources {

	/**
	 * The constructor does nothing, and an instance carries no state because every field is
	 * static.
	 */
	public XmlResources() { 
	}

	public static final int aastra_main_settings=0x7f050000; //aastra_main_settings.xml
	public static final int amcplus_misc_settings=0x7f050001; //amcplus_misc_settings.xml
	public static final int handover_settings=0x7f050002; //handover_settings.xml
	public static final int im_settings=0x7f050003; //im_settings.xml
	public static final int lcr_settings=0x7f050004; //lcr_settings.xml
	public static final int licensing_settings=0x7f050005; //licensing_settings.xml
	public static final int misc_settings=0x7f050006; //misc_settings.xml
	public static final int network_settings=0x7f050007; //network_settings.xml
	public static final int setting_fmc_numbers=0x7f050008; //setting_fmc_numbers.xml
	public static final int settings_screen=0x7f050009; //settings_screen.xml
	public static final int sip_setting_preference = 0x7f05000a; // sip_setting_preference.xml
	public static final int widget_provider = 0x7f05000b; // widget_provider.xml
	

}
