/*
 * Gathers the text keys for the client's SIP, network, feature, LCR, IM, presence and call-number
 * settings as constants of one interface. A class can implement it to use the names unqualified,
 * or refer to them as SipSettingKeys members.
 */
package com.jalreto.mcclient.gui.settings;

/**
 * Interface that represents the key names for the settings.
 *
 */
public interface SipSettingKeys {
    
    /**
     * Each value is the exact key text, case included, so "Lcr-Enabled" and "LCR-ServerHost" must
     * be written exactly as shown; changing one letter points at another stored entry.
     */
    public static final String sipUsername ="Sip-Username";

    /**
     * These are compile-time String constants that Java inlines into the classes using them, so
     * changing a value needs those classes recompiled too.
     */
    public static final String registrarPort = "Registrar-Port";

    public static final String sipPassword = "Sip-Password";

    public static final String registrarHost = "Registrar-Host";

    /**
     * Not every key is hyphenated: "OperatorSupported", "ConnectThreshold" and
     * "DisconnectThreshold" are not, so keys must be copied as written rather than rebuilt from
     * the constant names.
     */
    public static final String dualMode = "Dual-Mode";
    public static final String dualModeNetwork = "Dual-Mode-Network";
    public static final String debugLog = "Debug-Log";
    public static final String customizedFeature = "Customized-Feature";
    public static final String httpsPort = "Https-Port";
    public static final String callPreference = "Call-Preference";
    public static final String gracePeriodDays = "Grace-Period-Days";
    public static final String voicemailNumber = "Voicemail-Number";
    public static final String autoStart = "Auto-Start";
    public static final String premiumServiceNumbers = "Premium-Service-Numbers";
    public static final String lcrEnabled = "Lcr-Enabled";
    public static final String lcrServerHost = "LCR-ServerHost";
    public static final String lcrServerPort = "LCR-ServerPort";
    public static final String lcrDownloadInterval = "LCR-DownloadInterval";

    public static final String plusSubstitutionTarget = "Plus-Substitution-Target";
    public static final String deskPhoneNumber = "DeskPhone-Number";
    public static final String otaUrl = "Ota-Url";
    public static final String lcrUrl = "Lcr-Url";
    public static final String featureUrl = "Feature-Url";
    public static final String operatorSupported = "OperatorSupported";
    public static final String featureAccessNumber = "Feature-Access-Number";
    public static final String maxGsmNumberLength = "Max-GSM-NumberLength";
    public static final String autoHandover = "Auto-Handover";
    public static final String corporatePhonebookEnabled = "Corporate-Phonebook-Enabled";
    public static final String blustarWebUrl = "Blustar-Web-Url";
    public static final String featureLicense = "Feature-License";
    public static final String audioSeparation = "Audio-Separation";
    public static final String callingNumber = "Calling-Number";
    public static final String prefixAnonymous = "Prefix-Anonymous";
    public static final String dscpRtp = "Dscp-Rtp";
    public static final String takeNumber = "Take-Number";
    public static final String alarmNumber = "Alarm-Number";
    public static final String fastForwardNumber = "Fast-Forward-Number";
    public static final String license = "License";
    /**
     * configSms and configSms1 are separate keys whose texts differ only by the trailing digit.
     */
    public static final String configSms = "Config-SMS";
    public static final String configSms1 = "Config-SMS1";
    public static final String simSwitchActive = "SIM-Switch-Active";
    public static final String presenceNoIm = "Presence-No-IM";
    public static final String presenceUsesBss = "Presence-Uses-Bss";
    public static final String presenceSimpleName = "Presence-Simple-Name";
    public static final String micAlc = "Mic-ALC";
    public static final String voipMicVolume = "VoIP-Mic-Volume";
    public static final String alpha = "Alpha";

    public static final String imHost = "IM-Host";
    public static final String imEnabled = "IM-Enabled";
    public static final String codec = "Codec";
    public static final String transport = "Transport";
    public static final String serverRecommendedHandoffEnabled = "Server-Recommended-Handoff-Enabled";
    public static final String jitterBuffer = "Jitter-Buffer";
    public static final String connectThreshold = "ConnectThreshold";
    public static final String disconnectThreshold = "DisconnectThreshold";
    
    public static final String imsWlanToCellularNumber = "Ims-Wlan-To-Cellular-Number";
    
    public static final String mocNumber = "Moc-Number";
    public static final String mtcNumber = "Mtc-Number";
    public static final String simSwitchNumber = "Sim-Switch-Number";
    
    public static final String callreverseNumber = "Callreverse-Number";
    public static final String callreverseEnabled = "Callreverse-Enabled";
    
    public static final String activationCode = "Activation-Code";

}
