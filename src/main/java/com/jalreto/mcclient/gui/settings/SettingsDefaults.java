/*
 * Fixed default values for settings, with one method per value, plus three public methods that
 * read app state through AppUtils. Most defaults are private and return literals: empty strings
 * for addresses and credentials, true or false flags, and small counts. Settings held as text,
 * such as ports and decibel levels, are returned as String rather than as numbers. The video flag
 * and the three public methods are the only results that depend on the running app.
 */
package com.jalreto.mcclient.gui.settings;

import com.jalreto.features.AppUtils;

public final class SettingsDefaults {

    private static boolean isDtmfInband() {
        return false;
    }

    private static boolean isPushEnabled() {
        return false;
    }

    private static String getSuffixMarker() {
        return "#*";
    }

    private static String getDefaultDigit() {
        return "0";
    }

    private static String getSecondaryPort() {
        return "448";
    }

    private static String getDefaultDomain() {
        return "";
    }

    private static boolean isRegistrationRequired() {
        return false;
    }

    private static String getDefaultAuthName() {
        return "";
    }

    private static boolean isSrtpEnabled() {
        return false;
    }

    /**
     * Follows AppUtils.isVideoSupported instead of a fixed literal.
     */
    private static boolean isVideoEnabled() {
        return AppUtils.isVideoSupported();
    }

    private static boolean isAutoStart() {
        return true;
    }

    private static boolean isAdaptiveGain() {
        return true;
    }

    private static boolean isNotificationsEnabled() {
        return true;
    }

    /**
     * Built from the int 120 but returned as text, giving "120", like the other numeric text
     * settings.
     */
    private static String getRecordLength() {
        return String.valueOf(120);
    }

    private static String getDefaultUser() {
        return "";
    }

    private static String getDefaultPassword() {
        return "";
    }

    private static String getDefaultHost() {
        return "";
    }

    private static int getDefaultFlags() {
        return 0;
    }

    private static String getDefaultTransportHost() {
        return "";
    }

    private static boolean isProxyEnabled() {
        return false;
    }

    private static String getDefaultDisplayName() {
        return "";
    }

    private static String getDefaultCode() {
        return "46";
    }

    private static String getDefaultCallerId() {
        return "";
    }

    private static String getDefaultServerName() {
        return "";
    }

    private static boolean isSecureTransport() {
        return false;
    }

    private static String getDefaultStunServer() {
        return "";
    }

    /**
     * Run the initial configuration if it has not been done yet.
     * @return 1 if the configuration was run, 0 otherwise.
     */
    public static int configureIfNeeded() {
        int i;
        // Configuration runs only when AppUtils reports the app as unconfigured. A later call
        // returns 0 once isConfigured reports true.
        if (!AppUtils.isConfigured()) {
            AppUtils.configure();
            i = 1;
        } else {
            i = 0;
        }
        return i;
    }

    private static String getDefaultLabel() {
        return "";
    }

    private static boolean isKeepAlive() {
        return false;
    }

    private static boolean isLegacyMode() {
        return false;
    }

    private static String getDefaultRegion() {
        return "";
    }

    private static String getDefaultLanguage() {
        return "";
    }

    /**
     * Integer defaults such as this 70 and the counts below are returned as int, unlike the port
     * and level values, which are kept as strings.
     */
    private static int getJitterBufferMs() {
        return 70;
    }

    private static int getReconnectAttempts() {
        return 3;
    }

    private static int getRetryCount() {
        return 3;
    }

    private static boolean isVideoCodecSupported() {
        return false;
    }

    private static boolean isEchoTestEnabled() {
        return false;
    }

    private static String getDefaultTimezone() {
        return "";
    }

    private static boolean isNoiseSuppression() {
        return false;
    }

    private static boolean isEchoCancelEnabled() {
        return false;
    }

    private static boolean isCompressionEnabled() {
        return false;
    }

    /**
     * Inverts AppUtils.isRestrictedMode, so restricted mode gives false and unrestricted mode
     * gives true.
     */
    public static boolean isUnrestricted() {
        return !AppUtils.isRestrictedMode();
    }

    /**
     * Gives 2 channels when AppUtils reports limited channels and 4 otherwise.
     */
    public static int getSipChannelCount() {
        return AppUtils.hasLimitedChannels() ? 2 : 4;
    }

    private static String getDefaultCodecName() {
        return "";
    }

    private static String getDefaultMediaHost() {
        return "";
    }

    private static String getTlsPort() {
        return "5062";
    }

    /**
     * Ports are kept as strings, for example "5060" here and "5062" for the TLS port above.
     */
    private static String getSipPort() {
        return "5060";
    }

    private static String getDefaultVoicemail() {
        return "";
    }

    private static String getTransportName() {
        return "TCP";
    }

    private static String getCodecName() {
        return "G.711 u-law";
    }

    private static String getDefaultAccountId() {
        return "";
    }

    private static String getDefaultSipUri() {
        return "";
    }

    private static String getDefaultOutboundProxy() {
        return "";
    }

    private static String getDefaultOutboundHost() {
        return "";
    }

    private static String getDefaultPath() {
        return "";
    }

    private static String getDefaultRealm() {
        return "";
    }

    private static String getDefaultProxyUser() {
        return "";
    }

    private static String getDefaultProxyPassword() {
        return "";
    }

    private static int getMaxStreams() {
        return 2;
    }

    private static int getDefaultPriority() {
        return 1;
    }

    private static boolean isDebugLogging() {
        return false;
    }

    /**
     * Decibel and gain values are decimal strings such as "-80.0" rather than floats.
     */
    private static String getNoiseFloorDb() {
        return "-80.0";
    }

    private static String getSilenceThresholdDb() {
        return "-75.0";
    }

    private static boolean isCallWaiting() {
        return true;
    }

    private static String getAgcFactor() {
        return "0.6";
    }

    /**
     * Auto answer defaults to off, while call waiting above defaults to on.
     */
    private static boolean isAutoAnswer() {
        return false;
    }
}
