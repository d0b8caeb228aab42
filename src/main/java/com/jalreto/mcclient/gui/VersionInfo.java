package com.jalreto.mcclient.gui;

import com.jalreto.features.AppUtils;

/**
 * Static version information for the MC Client APK build 
 */
public final class VersionInfo {
	
	/** The version number of the client. */
	public static final String VERSION_NUMBER = "4.3.15";

	/** The MC Client copyright information string. */
	public static final String MC_CLIENT_COPYRIGHT = 
			"MC Client #" + VERSION_NUMBER + " \n"
			+ "© Copyright 2007-2015 Contoso Voice Ltd and under license from its third party suppliers. Without limiting the foregoing, "
			+ "you are not permitted to use, copy, reproduce, distribute or publish any copyright except as permitted under license from Contoso "
			+ "Voice.";
	
	/** The mobile client copyright information string. */
	public static final String MOBILE_CLIENT_COPYRIGHT = 
			"Contoso Mobile Client #" + VERSION_NUMBER + " \n"
			+ "© Copyright 2007-2015 Contoso Voice Ltd and under license from its third party suppliers. Without limiting the foregoing, "
			+ "you are not permitted to use, copy, reproduce, distribute or publish any copyright except as permitted under license from Contoso "
			+ "Voice.";
	
	/** The Forum 500-0 FMC copyright information string. */
	public static final String FORUM_COPYRIGHT = 
			"Forum 500-0 FMC #" + VERSION_NUMBER + " \n"
			+ "© Copyright 2013-2015 Contoso Voice Ltd and under license from its third party suppliers. Without limiting the foregoing, "
			+ "you are not permitted to use, copy, reproduce, distribute or publish any copyright except as permitted under license from Contoso "
			+ "Voice.";
	
	/** The reseller client copyright information string. */
	public static final String RESELLER_CLIENT_COPYRIGHT = 
			"Fabrikam Client #" + VERSION_NUMBER + " \n"
			+ "© Solution provided by Fabrikam under license from its third party suppliers. Without limiting the foregoing, "
			+ "you are not permitted to use, copy, reproduce, distribute or publish any copyright except as permitted under license from Fabrikam.";
	
	/** The hosted client copyright information string. */
	public static final String HOSTED_CLIENT_COPYRIGHT = 
			"Tailspin Client #" + VERSION_NUMBER + " \n"
			+ "© Solution provided by Tailspin Group under license from its third party suppliers. Without limiting the foregoing, "
			+ "you are not permitted to use, copy, reproduce, distribute or publish any copyright except as permitted under license from Tailspin Group.";

	/** The hosted mobile copyright information string. */
	public static final String HOSTED_MOBILE_COPYRIGHT = 
			"Mobile Tailspin #" + VERSION_NUMBER + " \n"
			+ "© Solution provided by Tailspin Group under license from its third party suppliers. Without limiting the foregoing, "
			+ "you are not permitted to use, copy, reproduce, distribute or publish any copyright except as permitted under license from Tailspin Group.";

	/** The Anywhere Mobile copyright information string. */
	public static final String ANYWHERE_MOBILE_COPYRIGHT = 
			"Anywhere Mobile #" + VERSION_NUMBER + " \n"
			+ "© Solution provided by Wingtip Partners under license from its third party suppliers. Without limiting the foregoing, "
			+ "you are not permitted to use, copy, reproduce, distribute or publish any copyright except as permitted under license from Wingtip Partners.";

	/** The vPBX copyright information string. */
	public static final String VPBX_COPYRIGHT = 
			"Business Litware vPBX #" + VERSION_NUMBER + " \n"
			+ "© Solution provided by Litware Carrier Group under license from its third party suppliers. Without limiting the foregoing, "
			+ "you are not permitted to use, copy, reproduce, distribute or publish any copyright except as permitted under license from Litware Carrier Group.";

	/** The Comunicazione Integrata copyright information string. */
	public static final String INTEGRATED_COMMS_COPYRIGHT = 
			"Comunicazione Integrata #" + VERSION_NUMBER + " \n"
			+ "© Solution provided by Adatum Carrier under license from its third party suppliers. Without limiting the foregoing, "
			+ "you are not permitted to use, copy, reproduce, distribute or publish any copyright except as permitted under license from Adatum Carrier.";

	/** The AVC One copyright information string. */
	public static final String AVC_ONE_COPYRIGHT = 
			"AVC One #" + VERSION_NUMBER + " \n"
			+ "© Copyright 2007-2015 Contoso Voice Ltd and under license from its third party suppliers. Without limiting the foregoing, "
			+ "you are not permitted to use, copy, reproduce, distribute or publish any copyright except as permitted under license from Contoso "
			+ "Voice.";

	/** The Maxi Mobile copyright information string. */
	public static final String MAXI_MOBILE_COPYRIGHT = 
			"Maxi Mobile #" + VERSION_NUMBER + " \n"
			+ "© Copyright 2007-2015 Contoso Voice Ltd and under license from its third party suppliers. Without limiting the foregoing, "
			+ "you are not permitted to use, copy, reproduce, distribute or publish any copyright except as permitted under license from Contoso "
			+ "Voice.";

	/** The MC-Phone copyright information string. */
	public static final String MC_PHONE_COPYRIGHT = 
			"an MC-Phone #" + VERSION_NUMBER + " \n"
					+ "© Copyright 2007-2015 Contoso Voice Ltd and under license from its third party suppliers. Without limiting the foregoing, "
					+ "you are not permitted to use, copy, reproduce, distribute or publish any copyright except as permitted under license from Contoso "
					+ "Voice.";

	/** The cloud comms copyright information string. */
	public static final String CLOUD_COMMS_COPYRIGHT = 
			"Proseware Cloud Comms+ #" + VERSION_NUMBER + " \n"
					+ "© Copyright 2007-2015 Contoso Voice Ltd and under license from its third party suppliers. Without limiting the foregoing, "
					+ "you are not permitted to use, copy, reproduce, distribute or publish any copyright except as permitted under license from Contoso "
					+ "Voice.";

	/** The Digital Phone copyright information string. */
	public static final String DIGITAL_PHONE_COPYRIGHT = 
			"Digital Phone #" + VERSION_NUMBER + " \n"
					+ "© Solution provided by Northwind Telco under license from its third party suppliers. Without limiting the foregoing, "
					+ "you are not permitted to use, copy, reproduce, distribute or publish any copyright except as permitted under license from Northwind Telco.";
	
	/** Label string to use for manual builds */
	public static final String MANUAL_BUILD_LABEL = "Manual Build";

	/** The current build number. */
	public static final String BUILD_NUMBER = "4261";	
	
	/** Date string for client build. */
	public static final String BUILD_DATE = "Thu, January 19, 2017 15:35 CET";

	/** Public getter for copyright text.
	 * @return Copyright text
	 */
	public static String getCopyright() {
		// This text is returned unchanged when no branch below matches, since it contains no "@"
		// and so passes the manual-build check.
		String copyrightStr = "Unknown version";
		// Branches are tested top to bottom and the first true one wins, so a build for which both
		// a predicate and a later name comparison hold gets the earlier notice; reordering
		// branches can change the text shown.
		if (AppUtils.isMobileClientVariant()) {
			copyrightStr = MOBILE_CLIENT_COPYRIGHT;
		} else if (AppUtils.isForumVariant()) {
			copyrightStr = FORUM_COPYRIGHT;
		} else if (MCClient.variantName.equals("bMC Client")) {
			copyrightStr = RESELLER_CLIENT_COPYRIGHT;
		} else if (MCClient.variantName.equals("MC Client")) {
			copyrightStr = MC_CLIENT_COPYRIGHT;
		} else if (MCClient.variantName.equalsIgnoreCase("nfonMobile")) {
			copyrightStr = HOSTED_CLIENT_COPYRIGHT;
		} else if ("nfonElephant".equalsIgnoreCase(MCClient.variantName)) {
			copyrightStr = HOSTED_MOBILE_COPYRIGHT;
		} else if (AppUtils.isVpbxVariant()) {
			copyrightStr = VPBX_COPYRIGHT;
		} else if ("anywhereMobile".equalsIgnoreCase(MCClient.variantName)) {
			copyrightStr = ANYWHERE_MOBILE_COPYRIGHT;
		} else if ("telecomitalia".equalsIgnoreCase(
				MCClient.variantName)) {
			copyrightStr = INTEGRATED_COMMS_COPYRIGHT;
		} else if (AppUtils.isAvcOneVariant()) {
			copyrightStr = AVC_ONE_COPYRIGHT;
		} else if (AppUtils.isMaxiMobileVariant()) {
			copyrightStr = MAXI_MOBILE_COPYRIGHT;
		} else if (AppUtils.isMcPhoneVariant()) {
			copyrightStr = MC_PHONE_COPYRIGHT;
		} else if ("timecloudcomms".equalsIgnoreCase(
				MCClient.variantName)) {
			copyrightStr = CLOUD_COMMS_COPYRIGHT;
		} else if (AppUtils.isDigitalPhoneVariant()) {
			// This is the last branch; if it is false too, the fallback text assigned at the start
			// is kept.
			copyrightStr = DIGITAL_PHONE_COPYRIGHT;
		}

		
		// Every notice constant embeds VERSION_NUMBER after "#", so an "@" in the version makes
		// any matched notice contain one; the text is then replaced by the variant name, a space
		// and MANUAL_BUILD_LABEL, e.g. a variant name "X" yields "X Manual Build".
		if (copyrightStr.contains("@")) {
			//Manual build
			copyrightStr = MCClient.variantName + " " + MANUAL_BUILD_LABEL;
		}
				
		// Callers get a non-null string: one notice, the fallback text or the manual-build label.
		return copyrightStr;
	}	

	/** Public getter for the version string
	 * @return The version string
	 */
	public static String getVersionString() {
		String versionString;
		// This is the same "@" test as in getCopyright, but only the label itself is returned,
		// without the variant name.
		if (VERSION_NUMBER.contains("@")) {
			versionString = MANUAL_BUILD_LABEL;
		} else {
			// The build number goes in parentheses after the version, e.g. version "1.2.3" with
			// build "45" gives "1.2.3 (45)"; BUILD_DATE is not part of this string.
			versionString = VERSION_NUMBER + " (" + BUILD_NUMBER + ")";
		}
		// Only the version is checked for "@", so a build number containing one is still shown as
		// it is.
		return versionString;
	}	
}
