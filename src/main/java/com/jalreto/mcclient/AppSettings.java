/*
 * Gives every client setting by reading it fresh from the app's default preferences through
 * SettingsStore. Nothing is cached, so a value saved by the settings screens shows on the next
 * call. String reads pass through read, which returns the given default while the app context is
 * not set. readInt and AppUtils.parseBoolean turn text into numbers and flags, each with its own
 * fallback. A few getters take a Context so they work before the app context exists. Some read
 * other stores, ExtraSettings and IMSettings, and some derive values from other settings, such as
 * the domain from the registrar host.
 */
package com.jalreto.mcclient;

import android.content.Context;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.gui.settings.SettingsStore;
import com.jalreto.mcclient.gui.settings.SipSettingKeys;
import com.jalreto.mcclient.sip.RegistrarManager;

/**
 * Typed read access to the client settings. They are kept by SettingsStore in the default
 * preferences of the app, the file the settings screens write; a missing value gives the default.
 */
public final class AppSettings {

    /** Key of the service information text shown in the client info. */
    private static final String SERVICE_INFO_KEY = "Service-Info";

    /** Key of the switch that turns the check of TLS server certificates on or off. */
    private static final String CERTIFICATE_CHECK_KEY = "Certificate-Check";

    /**
     * Reads a setting of the default preferences.
     *
     * @return the stored value, or def if there is none or the app context is not set yet
     */
    private static String read(final String key, final String def) {
        // The app context may still be null early in start-up; falling back to def lets getters be
        // called then without failing.
        final Context context = AppUtils.getAppContext();
        if (context == null) {
            return def;
        }
        // The file name is the package name plus "_preferences", the name Android gives the
        // default shared preferences, so values stored by preference screens are found here.
        return SettingsStore.getString(context, context.getPackageName() + "_preferences", key, def);
    }

    /**
     * @return the URL of the BluStar web page, empty if none is configured
     */
    public static String getBlustarWebUrl() {
        return read(SipSettingKeys.blustarWebUrl, "");
    }

    /**
     * @return the service information text, empty if none is stored
     */
    public static String getServiceInfoText() {
        return read(SERVICE_INFO_KEY, "");
    }

    /** Key of the mic peak threshold in percent. */
    private static final String PEAK_THRESHOLD_KEY = "Peak-Threshold";

    /** Key of the echo canceller switch. */
    private static final String ECHO_CANCEL_KEY = "Echo-Cancel";

    /** Key of the SRTP switch. */
    private static final String SRTP_KEY = "SRTP";

    /**
     * Reads an integer setting.
     *
     * @return the stored value, or def if there is none or it is no number
     */
    private static int readInt(final String key, final int def) {
        // The default goes in as text, so a missing value and a stored one follow the same parse
        // path; trim accepts stored text such as " 70 ".
        try {
            return Integer.parseInt(read(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            // Stored text that is not an integer, such as "fast" or "70.5", yields def instead of
            // an exception.
            return def;
        }
    }

    /**
     * @return the codec name ("Codec" setting, "G.711 u-law" by default)
     */
    private static String getCodecName() {
        return read(SipSettingKeys.codec, "G.711 u-law");
    }

    /**
     * Matches "ilbc" anywhere in the name and in any case, so "iLBC 30ms" and "ILBC" both count.
     */
    public static boolean isIlbcCodec() {
        return getCodecName().toLowerCase().contains("ilbc");
    }

    /**
     * A case-sensitive prefix test: "G.711 u-law" and "G.711 A-law" match, "g.711" does not.
     */
    public static boolean isG711Codec() {
        return getCodecName().startsWith("G.711");
    }

    /**
     * @return the bytes of one encoded 20 ms (G.711) or 30 ms (iLBC) frame
     */
    public static int getFrameSize() {
        // Every codec that is not iLBC gets the G.711 size. 20 ms at 8000 samples per second and
        // one byte per sample is 160 bytes, while iLBC's 30 ms mode packs 50 bytes.
        return isIlbcCodec() ? 50 : 160;
    }

    /**
     * @return the jitter buffer length in ms ("Jitter-Buffer" setting, 70 by default)
     */
    public static int getJitterBufferSize() {
        // Gives 70 both when the key is missing and when it holds no integer.
        return readInt(SipSettingKeys.jitterBuffer, 70);
    }

    /**
     * @return the mic volume step, an index of the gain table ("VoIP-Mic-Volume" setting); 4 is
     *         a gain of 1
     */
    public static int getMicVolume() {
        return readInt(SipSettingKeys.voipMicVolume, 4);
    }

    /**
     * Same as {@link #getMicVolume()}; the level a call starts with.
     */
    public static int getDefaultVolume() {
        return getMicVolume();
    }

    /**
     * @return how many gain steps the clip prevention may go below the mic volume step
     */
    public static int getDefaultGain() {
        // A constant: no setting changes it, unlike the mic volume step it is counted from.
        return 4;
    }

    /**
     * @return how many gain steps the clip prevention may step down for one sample
     */
    public static int getDefaultThreshold() {
        return 4;
    }

    /**
     * @return the mic peak threshold in percent of the full level (80 by default)
     */
    public static int getPeakThreshold() {
        return readInt(PEAK_THRESHOLD_KEY, 80);
    }

    /**
     * Same as {@link #getPeakThreshold()}.
     */
    public static int getMaxLevelPercent() {
        return getPeakThreshold();
    }

    /**
     * @return whether the mic level control prevents clipping ("Mic-ALC" setting, on by default)
     */
    public static boolean isEnabledByDefault() {
        // The default is passed as the text "true", so a missing key reads as on.
        return AppUtils.parseBoolean(read(SipSettingKeys.micAlc, "true"));
    }

    /**
     * @return the DSCP value of RTP packets ("Dscp-Rtp" setting, 46 = expedited forwarding)
     */
    public static int getTrafficClassBase() {
        // Returned as the plain DSCP value. A TOS byte would be this shifted left by two: 46 gives
        // 184.
        return readInt(SipSettingKeys.dscpRtp, 46);
    }

    /**
     * @return whether the echo canceller runs (off by default)
     */
    public static boolean isAecEnabled() {
        return AppUtils.parseBoolean(read(ECHO_CANCEL_KEY, "false"));
    }

    /**
     * @return whether RTP is sent as SRTP (off by default)
     */
    public static boolean isSrtpEnabled() {
        return AppUtils.parseBoolean(read(SRTP_KEY, "false"));
    }

    /**
     * @return whether the plain-text simple log is written ("Debug-Log" setting, off by default)
     */
    public static boolean isSimpleLogEnabled() {
        return AppUtils.parseBoolean(read(SipSettingKeys.debugLog, "false"));
    }

    /**
     * @return the log output mode stored by the service settings ("Log-Output": 0 off, 1 system
     *         log, 2 file and system log; 2 when none is stored)
     */
    public static int getLogOutputMode() {
        // Read under a literal key, not a SipSettingKeys constant; unparsable text gives mode 2,
        // like a missing value.
        return readInt("Log-Output", 2);
    }

    /**
     * @return whether TLS server certificates are checked ("Certificate-Check" setting, on by
     *         default); when off, every certificate and host name is accepted
     */
    public static boolean isCertificateCheckEnabled() {
        return AppUtils.parseBoolean(read(CERTIFICATE_CHECK_KEY, "true"));
    }

    /** Registration lifetime asked for in REGISTER, in seconds. */
    private static final int REGISTRATION_EXPIRES = 3600;

    /**
     * @return the registrar to use: the one the server prefers (X-Jalreto-Registrar), else the
     *         configured "Registrar-Host", as "host" or "host:port"
     */
    public static String getRegistrar() {
        // The server's preference is asked on every call, so a change in RegistrarManager takes
        // effect without saving any setting.
        final String preferred = RegistrarManager.getInstance().getPreferredRegistrar();
        // An empty preference falls back to the stored Registrar-Host, which may carry a port,
        // e.g. "host:5070".
        return AppUtils.isNotEmpty(preferred) ? preferred : read(SipSettingKeys.registrarHost, "");
    }

    /**
     * @return the configured registrar port ("Registrar-Port", 5060 by default)
     */
    public static int getRegistrarPort() {
        return readInt(SipSettingKeys.registrarPort, 5060);
    }

    /**
     * @return the SIP transport, "UDP", "TCP" or "TLS" ("Transport" setting, TCP by default)
     */
    public static String getTransport() {
        // Upper-cased, so a stored "tls" or "Udp" compares equal to the constants; the text is not
        // checked against the three names.
        return read(SipSettingKeys.transport, "TCP").toUpperCase();
    }

    public static String getUsername() {
        return read(SipSettingKeys.sipUsername, "");
    }

    public static String getPassword() {
        return read(SipSettingKeys.sipPassword, "");
    }

    /**
     * @return the SIP domain: the host of the configured registrar
     */
    public static String getDomain() {
        // Reads the configured host directly, not getRegistrar, so the domain stays the same when
        // the server prefers another registrar.
        final String host = read(SipSettingKeys.registrarHost, "");
        // Only the first colon splits: "host:5070" gives "host", a host with no colon is returned
        // whole, and an empty setting gives an empty domain.
        final int colon = host.indexOf(':');
        return colon < 0 ? host : host.substring(0, colon);
    }

    /**
     * @return the registration lifetime in seconds to ask for
     */
    public static int getRegistrationExpires() {
        // 3600 seconds, one hour; no setting changes it.
        return REGISTRATION_EXPIRES;
    }

    /**
     * @return whether the client registers with a SIP server: a registrar and a user are set
     */
    public static boolean isRegistrationEnabled() {
        // Both must be non-empty. The host is checked as stored, not as getRegistrar returns it,
        // so a server-preferred registrar alone does not turn registration on.
        return AppUtils.isNotEmpty(read(SipSettingKeys.registrarHost, ""))
                && AppUtils.isNotEmpty(getUsername());
    }

    /**
     * Wall-clock milliseconds since the epoch. It jumps when the device clock is changed, so
     * differences of it are not reliable intervals.
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Same value as getCurrentTime.
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Settings are read from the store on every call, so there is nothing cached to reload.
     */
    public static void loadNetworkSettings() {
    }

    /**
     * Same as {@link #loadNetworkSettings()}.
     */
    public static void refreshNetworkState() {
    }

    /** The use of mobile data: "GPRS-Off", "GPRS-Minimal", "GPRS-Normal" or "WiFi-Only". */
    private static String getDualModeNetwork() {
        // "GPRS-Normal" when nothing is stored.
        return read(SipSettingKeys.dualModeNetwork, "GPRS-Normal");
    }

    /** The preferred bearer: "WiFi", "GPRS" or "GPRS-Only". */
    private static String getDualMode() {
        return read(SipSettingKeys.dualMode, "WiFi");
    }

    /**
     * The four mobile-data checks compare case-insensitively, so a stored "gprs-off" matches.
     * Unknown text makes all four false.
     */
    public static boolean isGprsOff() {
        return "GPRS-Off".equalsIgnoreCase(getDualModeNetwork());
    }

    public static boolean isGprsMinimal() {
        return "GPRS-Minimal".equalsIgnoreCase(getDualModeNetwork());
    }

    public static boolean isGprsNormal() {
        return "GPRS-Normal".equalsIgnoreCase(getDualModeNetwork());
    }

    public static boolean isWifiOnly() {
        return "WiFi-Only".equalsIgnoreCase(getDualModeNetwork());
    }

    /**
     * Reads the bearer key, separate from the mobile-data key. Unknown text makes isWifi, isGprs
     * and isGprsOnly all false, and "GPRS" does not match "GPRS-Only" because the comparison is
     * whole-string.
     */
    public static boolean isWifi() {
        return "WiFi".equalsIgnoreCase(getDualMode());
    }

    public static boolean isGprs() {
        return "GPRS".equalsIgnoreCase(getDualMode());
    }

    public static boolean isGprsOnly() {
        return "GPRS-Only".equalsIgnoreCase(getDualMode());
    }

    /** Key of the switch that limits SIP to the home network's mobile data. */
    private static final String LOCAL_NETWORK_ONLY_KEY = "Local-Network-Only";

    /** Key of the switch that retries a call that failed to connect. */
    private static final String CALL_RETRY_KEY = "Call-Retry";

    /**
     * @return whether mobile data is used for SIP only while not roaming (off by default)
     */
    public static boolean isLocalNetworkOnly() {
        return AppUtils.parseBoolean(read(LOCAL_NETWORK_ONLY_KEY, "false"));
    }

    /**
     * @return whether calls go over VoIP: the client registers with a SIP server
     */
    public static boolean isVoipEnabled() {
        // No separate VoIP switch exists; VoIP follows the registration settings.
        return isRegistrationEnabled();
    }

    /**
     * @return whether a call that failed to connect is tried again (off by default)
     */
    public static boolean isCallRetryEnabled() {
        return AppUtils.parseBoolean(read(CALL_RETRY_KEY, "false"));
    }

    /**
     * No setting exempts the client from the licence.
     */
    public static boolean isLicenseExempt() {
        return false;
    }

    /**
     * @return the URL of the client configuration ("Ota-Url"), empty if none is set
     */
    public static String getConfigUrl() {
        return read(SipSettingKeys.otaUrl, "");
    }

    /**
     * Reads a setting through the given context, for callers that run before the app context is set.
     */
    private static String read(final Context context, final String key, final String def) {
        // Same store and file as read(key, def) but through the caller's context, so unlike it
        // this overload needs a non-null context.
        return SettingsStore.getString(context, context.getPackageName() + "_preferences", key, def);
    }

    /**
     * @return whether the client registers again by itself after a network change
     *         ("Auto-Registration", on by default)
     */
    public static boolean isAutoRegistrationEnabled() {
        return AppUtils.parseBoolean(read("Auto-Registration", "true"));
    }

    /**
     * @return the Wi-Fi RSSI in dBm from which the signal counts as strong ("ConnectThreshold")
     */
    public static double getStrongSignalThreshold() {
        // The stored text is parsed as an integer and widened to double, so "-72.5" is not
        // accepted and gives -75.
        return readInt(SipSettingKeys.connectThreshold, -75);
    }

    /**
     * @return the Wi-Fi RSSI in dBm below which the signal counts as weak ("DisconnectThreshold")
     */
    public static double getWeakSignalThreshold() {
        // With the defaults, -80 dBm is neither strong (from -75) nor weak (below -85), leaving a
        // 10 dB band between the two.
        return readInt(SipSettingKeys.disconnectThreshold, -85);
    }

    /**
     * @return the weight of the newest RSSI sample in the smoothed Wi-Fi signal, in percent of
     *         "Signal-Smoothing" (60 by default)
     */
    public static double getSmoothingFactor() {
        // Percent to fraction: 60 gives 0.6. Dividing by 100.0 keeps the fraction, which integer
        // division would turn into 0.
        return readInt("Signal-Smoothing", 60) / 100.0;
    }

    /**
     * @return how calls of the native dialer are handled ("Dialer-Mode"): 0 they are placed by
     *         the client, 1 they stay native calls
     */
    public static int getDialerMode() {
        // Values other than 0 and 1 are returned as stored; unparsable text gives 0.
        return readInt("Dialer-Mode", 0);
    }

    /**
     * @return whether the client is started when the device has booted ("Auto-Start")
     */
    public static boolean isAutostartEnabled(final Context context) {
        // Uses the context overload so it can be read at boot, before the app context is set.
        return AppUtils.parseBoolean(read(context, SipSettingKeys.autoStart, "false"));
    }

    /**
     * @return whether the user is reminded of roaming ("Roaming-Reminder", on by default)
     */
    public static boolean isRoamingReminderEnabled() {
        return AppUtils.parseBoolean(read("Roaming-Reminder", "true"));
    }

    /**
     * @return whether the roaming reminder applies: the client may use mobile data
     */
    public static boolean isRoamingReminderAllowed() {
        // True for GPRS-Minimal, GPRS-Normal and any unknown text; with nothing stored, the
        // default GPRS-Normal makes it true.
        return !isGprsOff() && !isWifiOnly();
    }

    /** Numbers starting with an abort prefix are left to the native phone. */
    public static String getAbortPrefix1() {
        return read("Abort-Prefix1", "");
    }

    /**
     * The second of three independent prefixes; each is empty when unset.
     */
    public static String getAbortPrefix2() {
        return read("Abort-Prefix2", "");
    }

    public static String getAbortPrefix3() {
        return read("Abort-Prefix3", "");
    }

    /**
     * @return the enterprise's numbers, "-" separated ("Enterprise-Numbers")
     */
    public static String getEnterpriseNumbers() {
        // Returned as one string; splitting on "-" is left to the caller.
        return read("Enterprise-Numbers", "");
    }

    /**
     * @return whether the state of the GSM line is sent to the PBX ("Gsm-Line-State", off by default)
     */
    public static boolean isGsmLineStateEnabled(final Context context) {
        // Reads through the given context, so it works before the app context is set.
        return AppUtils.parseBoolean(read(context, "Gsm-Line-State", "false"));
    }

    /** Key of the flag that the service is to restart with new settings. */
    private static final String RESTART_REQUIRED_KEY = "Restart-Required";

    /**
     * @return the configured registrar port as text ("Registrar-Port"), empty if none is set
     */
    public static String getPort() {
        // Unlike getRegistrarPort there is no 5060 default: empty text tells that no port was
        // configured.
        return read(SipSettingKeys.registrarPort, "");
    }

    /**
     * Marks whether the service is to restart with new settings.
     */
    public static void setRestartRequired(final boolean required) {
        // With no app context the flag is not saved and no error is raised.
        final Context context = AppUtils.getAppContext();
        if (context != null) {
            // Stored as the text "true" or "false" under the key isRestartRequired reads back
            // through parseBoolean.
            SettingsStore.saveValue(context, RESTART_REQUIRED_KEY, String.valueOf(required));
        }
    }

    public static boolean isRestartRequired() {
        return AppUtils.parseBoolean(read(RESTART_REQUIRED_KEY, "false"));
    }

    /**
     * @return the own phone number the provisioning server knows the client by ("Calling-Number")
     */
    public static String getCallingNumber() {
        return read(SipSettingKeys.callingNumber, "");
    }

    /**
     * @return the "-" separated number endings whose GSM call log entries are removed
     *         ("Clean-Up-Suffixes", empty by default)
     */
    public static String getCleanUpSuffixes() {
        return read("Clean-Up-Suffixes", "");
    }

    /** @return the prefix of a local call placed as appointment ("Local-Call-As-Appointment-Prefix") */
    public static String getLocalCallAsAppointmentPrefix() {
        return read("Local-Call-As-Appointment-Prefix", "");
    }

    /** @return the prefix of a call placed as appointment ("Call-As-Appointment-Prefix") */
    public static String getCallAsAppointmentPrefix() {
        return read("Call-As-Appointment-Prefix", "");
    }

    /** @return the prefix dialled before a number over GSM ("Call-Prefix") */
    public static String getCallPrefix() {
        return read("Call-Prefix", "");
    }

    /** @return the number the server calls back from ("Callreverse-Number") */
    public static String getCallBackNumber() {
        return read(SipSettingKeys.callreverseNumber, "");
    }

    /** @return the number dialled for a call-through ("Moc-Number") */
    public static String getCallThroughNumber() {
        return read(SipSettingKeys.mocNumber, "");
    }

    /** @return the access number of the server's features ("Feature-Access-Number") */
    public static String getAccessNumber() {
        return read(SipSettingKeys.featureAccessNumber, "");
    }

    /** @return the number of the mailbox ("Voicemail-Number") */
    public static String getMailboxNumber() {
        return read(SipSettingKeys.voicemailNumber, "");
    }

    /** @return the "-" separated office numbers calls come in from ("Mtc-Number") */
    public static String getMtcNumber() {
        return read(SipSettingKeys.mtcNumber, "");
    }

    /**
     * @return the client settings as they are now, to tell later whether they changed
     */
    public static Object getSettingsSnapshot() {
        // Copies the entries into a new HashMap, so the snapshot is a map of its own that equals
        // can compare with a later one; null when the app context is not set.
        final Context context = AppUtils.getAppContext();
        // Reads the default preferences directly rather than through SettingsStore, taking every
        // key at once.
        return context == null ? null : new java.util.HashMap(context.getSharedPreferences(
                context.getPackageName() + "_preferences", Context.MODE_PRIVATE).getAll());
    }

    /** @return whether the company directory may be searched ("Corporate-Phonebook-Enabled") */
    public static boolean isCorporateBuild() {
        return AppUtils.parseBoolean(read(SipSettingKeys.corporatePhonebookEnabled, "false"));
    }

    /** @return the name of the company in the directory, the SIP domain */
    public static String getCorporateId() {
        // The host part of Registrar-Host, the same as getDomain.
        return getDomain();
    }

    /** @return the URL of the company directory search ("Corporate-Phonebook-Url") */
    public static String getCorporatePhonebookUrl() {
        return read("Corporate-Phonebook-Url", "");
    }

    /** @return whether chat is offered ("IM-Enabled") */
    public static boolean isChatEnabled() {
        return AppUtils.parseBoolean(read(SipSettingKeys.imEnabled, "false"));
    }

    /** @return whether chat is blocked while presence has no IM ("Presence-No-IM") */
    public static boolean isChatBlocked() {
        return AppUtils.parseBoolean(read(SipSettingKeys.presenceNoIm, "false"));
    }

    /**
     * @return whether favourites take part in presence: on unless turned off ("Presence-Sync"),
     *         as a favourite picked with an IM id always does
     */
    public static boolean isSyncEnabled(final Context context) {
        // The context argument is not used; the value is read through the app context like the
        // other getters.
        return AppUtils.parseBoolean(read("Presence-Sync", "true"));
    }

    /**
     * @return the value of a client setting, empty if there is none
     */
    public static String getSetting(final String key) {
        // Any key can be read; a missing one gives empty text, so an absent value and an empty one
        // look the same.
        return read(key, "");
    }

    /** @return whether the custom feature file feature_c.txt is used ("Customized-Feature", off by default) */
    public static boolean isCustomFeatureFileEnabled() {
        return AppUtils.parseBoolean(read(SipSettingKeys.customizedFeature, "false"));
    }

    /** @return whether the SIM switch feature is in the features menu ("SIM-Switch-Active", off by default) */
    public static boolean isSimSwitchEnabled() {
        return AppUtils.parseBoolean(read(SipSettingKeys.simSwitchActive, "false"));
    }

    /** @return the id of the feature to hide from the menu ("Hide-Features"), empty for none */
    public static String getHideFeatures() {
        return read("Hide-Features", "");
    }

    /** @return the number a take feature passes on ("Take-Number"), empty if none is set */
    public static String getTakeNumber() {
        return read(SipSettingKeys.takeNumber, "");
    }

    /** @return the desk phone number of the desk and fast-forward features ("DeskPhone-Number") */
    public static String getDeskphoneNumber() {
        return read(SipSettingKeys.deskPhoneNumber, "");
    }

    /** @return the voice mail number ("Voicemail-Number"), empty if none is set */
    public static String getVoicemailNumber() {
        return read(SipSettingKeys.voicemailNumber, "");
    }

    /** @return the host of the HTTPS services: the configured registrar host */
    public static String getServerHost() {
        // The port is stripped: "host:5070" gives "host"; the HTTPS port comes separately from
        // getServerPort.
        return getDomain();
    }

    /** @return the port of the HTTPS services ("Https-Port", 443 by default) */
    public static String getServerPort() {
        // Kept as text, "443" by default, and not parsed here.
        return read(SipSettingKeys.httpsPort, "443");
    }

    /** @return whether the call-back request carries the password's MD5 ("Callback-Password", on by default) */
    public static boolean isCallbackPasswordRequired() {
        return AppUtils.parseBoolean(read("Callback-Password", "true"));
    }

    /** @return whether the SIM switch request carries the password's MD5 ("Sim-Switch-Password", on by default) */
    public static boolean isPasswordInSimSwitch() {
        return AppUtils.parseBoolean(read("Sim-Switch-Password", "true"));
    }

    /** Same as {@link #isCertificateCheckEnabled()}, for the LCR download. */
    public static boolean getStoragePaths() {
        // All five take the same switch, so one setting covers the LCR, SIM switch, DND and
        // call-back requests.
        return isCertificateCheckEnabled();
    }

    /** Same as {@link #isCertificateCheckEnabled()}, for the SIM switch request. */
    public static boolean getHttpsRequestOption() {
        return isCertificateCheckEnabled();
    }

    /** Same as {@link #isCertificateCheckEnabled()}, for the DND request of the features screen. */
    public static boolean getHttpsSettings() {
        return isCertificateCheckEnabled();
    }

    /** Same as {@link #isCertificateCheckEnabled()}, for the DND request of the features tab. */
    public static boolean getHttpClientConfig() {
        return isCertificateCheckEnabled();
    }

    /** Same as {@link #isCertificateCheckEnabled()}, for the call-back request. */
    public static boolean getConnectionSetting() {
        return isCertificateCheckEnabled();
    }

    /** @return whether calls are routed by the LCR table ("Lcr-Enabled", off by default) */
    public static boolean isLcrEnabled() {
        return AppUtils.parseBoolean(read(SipSettingKeys.lcrEnabled, "false"));
    }

    /** @return the LCR server host ("LCR-ServerHost") */
    public static String getLcrServerHost() {
        return read(SipSettingKeys.lcrServerHost, "");
    }

    /** @return the LCR server port ("LCR-ServerPort"), empty for the default */
    public static String getLcrServerPort() {
        return read(SipSettingKeys.lcrServerPort, "");
    }

    /** @return the days between LCR downloads ("LCR-DownloadInterval", 0 for none) */
    public static String getLcrIntervalDays() {
        // Text, not parsed; "0" by default.
        return read(SipSettingKeys.lcrDownloadInterval, "0");
    }

    /** @return whether the default LCR server may not be used ("Default-Server-Disabled", off by default) */
    public static boolean isDefaultServerDisabled() {
        return AppUtils.parseBoolean(read("Default-Server-Disabled", "false"));
    }

    /** @return the serial of the SIM card the client knows ("sim" of "ExtraSettings") */
    public static String getStoredSimNumber() {
        final Context context = AppUtils.getAppContext();
        // Null, not empty, when there is no app context; otherwise whatever SettingsStore gives
        // for the key.
        return context == null ? null : SettingsStore.getString(context, "ExtraSettings", "sim");
    }

    /** @return the host of the mobile telephony server ("Mts-Host"); the SIP server's by default */
    public static String getMtsHost() {
        // The default getDomain() is worked out on every call, even when Mts-Host is stored.
        return read("Mts-Host", getDomain());
    }

    /** @return the port of the mobile telephony server ("Mts-Port"), empty for the default */
    public static String getMtsPort() {
        return read("Mts-Port", "");
    }

    /** @return the directory of the client on the mobile telephony server ("Mts-Directory") */
    public static String getMtsDirectory() {
        return read("Mts-Directory", "");
    }

    /** @return the own country code without "+" ("Country-Code") */
    public static String getCountryCode() {
        return read("Country-Code", "");
    }

    /** @return the prefix that leads to a mobile number after the country code ("Out-Mobile-Prefix") */
    public static String getOutMobilePrefix() {
        return read("Out-Mobile-Prefix", "");
    }

    /** @return whether presence is on: it comes with chat ("IM-Enabled") */
    public static boolean isPresenceEnabled(final Context context) {
        // The context argument is not used; presence follows IM-Enabled.
        return isChatEnabled();
    }

    /** @return whether the own state comes from the server's BSS ("Presence-Uses-Bss") */
    public static boolean isBssEnabled(final Context context) {
        // The context argument is not used; the value is read through the app context.
        return AppUtils.parseBoolean(read(SipSettingKeys.presenceUsesBss, "false"));
    }

    /** @return the presence address the own BSS state is shown for ("Presence-Bss-Id"), empty for none */
    public static String getBssId(final Context context) {
        return read("Presence-Bss-Id", "");
    }

    /** @return the own presence state the user chose last, 0 if none was saved */
    public static int getPresenceState(final Context context) {
        try {
            // Reads the IMSettings store, not the default preferences, through the given context,
            // which must be non-null.
            return Integer.parseInt(SettingsStore.getString(context, "IMSettings", "presence_state", "0"));
        } catch (NumberFormatException e) {
            // A stored non-integer gives 0, the same as nothing saved.
            return 0;
        }
    }

    /** Same as getUsername. */
    public static String getUserName(final Context context) {
        return getUsername();
    }

    /**
     * @return the base URL of the provisioning redirect server ("Redirect-Url")
     */
    public static String getRedirectUrl() {
        // Falls back to DialerConstants.PROVISIONING_URL when no redirect URL is stored.
        return read("Redirect-Url", com.jalreto.features.DialerConstants.PROVISIONING_URL);
    }

    /**
     * @return the licence key provisioned with the configuration ("Activation-Code")
     */
    public static String getActivationCode() {
        return read(SipSettingKeys.activationCode, "");
    }

    /** @return the length from which a number is external and gets the exchange code ("Min-External-Number-Length") */
    public static String getMinExternalNumberLength() {
        return read("Min-External-Number-Length", "");
    }

    /** @return the code that reaches an outside line of the PBX ("Pbx-Exchange-Business-Code") */
    public static String getPbxExchangeBusinessCode() {
        return read("Pbx-Exchange-Business-Code", "");
    }

    /** @return whether the PBX knows the user without number and PIN ("Auto-Login", on by default) */
    public static boolean isAutoLogin() {
        return AppUtils.parseBoolean(read("Auto-Login", "true"));
    }

    /** @return the number the user logs in to the PBX with ("User-Call-Number") */
    public static String getUserCallNumber() {
        return read("User-Call-Number", "");
    }

    /** @return the PIN the user logs in to the PBX with ("User-Call-Pin") */
    public static String getPin() {
        return read("User-Call-Pin", "");
    }

    /** @return whether calls may be placed by a callback request ("Callreverse-Enabled", off by default) */
    public static boolean isCallbackEnabled() {
        return AppUtils.parseBoolean(read(SipSettingKeys.callreverseEnabled, "false"));
    }
}
