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
        final Context context = AppUtils.getAppContext();
        if (context == null) {
            return def;
        }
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
        try {
            return Integer.parseInt(read(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * @return the codec name ("Codec" setting, "G.711 u-law" by default)
     */
    private static String getCodecName() {
        return read(SipSettingKeys.codec, "G.711 u-law");
    }

    public static boolean isIlbcCodec() {
        return getCodecName().toLowerCase().contains("ilbc");
    }

    public static boolean isG711Codec() {
        return getCodecName().startsWith("G.711");
    }

    /**
     * @return the bytes of one encoded 20 ms (G.711) or 30 ms (iLBC) frame
     */
    public static int getFrameSize() {
        return isIlbcCodec() ? 50 : 160;
    }

    /**
     * @return the jitter buffer length in ms ("Jitter-Buffer" setting, 70 by default)
     */
    public static int getJitterBufferSize() {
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
        return AppUtils.parseBoolean(read(SipSettingKeys.micAlc, "true"));
    }

    /**
     * @return the DSCP value of RTP packets ("Dscp-Rtp" setting, 46 = expedited forwarding)
     */
    public static int getTrafficClassBase() {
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
        final String preferred = RegistrarManager.getInstance().getPreferredRegistrar();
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
        final String host = read(SipSettingKeys.registrarHost, "");
        final int colon = host.indexOf(':');
        return colon < 0 ? host : host.substring(0, colon);
    }

    /**
     * @return the registration lifetime in seconds to ask for
     */
    public static int getRegistrationExpires() {
        return REGISTRATION_EXPIRES;
    }

    /**
     * @return whether the client registers with a SIP server: a registrar and a user are set
     */
    public static boolean isRegistrationEnabled() {
        return AppUtils.isNotEmpty(read(SipSettingKeys.registrarHost, ""))
                && AppUtils.isNotEmpty(getUsername());
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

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
        return read(SipSettingKeys.dualModeNetwork, "GPRS-Normal");
    }

    /** The preferred bearer: "WiFi", "GPRS" or "GPRS-Only". */
    private static String getDualMode() {
        return read(SipSettingKeys.dualMode, "WiFi");
    }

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
}
