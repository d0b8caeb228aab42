/*
 * Collects shared constants for the dialer: service endpoints, timeouts and timer lengths, status
 * and state codes, preference and file names, SIP header and event names, and DTMF mapping values.
 * LcrTable builds both of its file paths from LCR_FILE_NAME.
 */
package com.jalreto.features;

public final class DialerConstants {
  
  public static final String PROVISIONING_URL = "https://provisioning.vendor.example";
  
  public static final String MLRS_URL = "https://mlrs.partner.example";
  
  public static final String DEPLOYMENT_URL = "https://deployment.vendor.example";
  
  public static final int CALL_ALERT_TIMEOUT = 180;
  
  public static final int REGISTRATION_TIMEOUT = 120;
  
  /**
   * Primitive and String constants like these are inlined into the classes that read them, so a
   * changed value takes effect only after those classes are recompiled, and branches on constant
   * booleans such as this one and TEST_MODE can be dropped at compile time.
   */
  public static final boolean DEBUG_ENABLED = true;

  public static final int STATUS_OK = 1;

  public static final int STATUS_BUSY = 2;

  public static final int STATUS_RINGING = 3;
  
  public static final int STATUS_FAILED = 4;

  public static final int STATE_DISCONNECTED = 0;

  public static final int STATE_CONNECTED = 1;

  /**
   * These values follow the declaration order of CallDirection, where OUTGOING has ordinal 0 and
   * INCOMING ordinal 1.
   */
  public static final int DIRECTION_OUTGOING = 0;

  public static final int DIRECTION_INCOMING = 1;

  public static final long TIMER_T1_MILLIS = 222;

  public static final long TIMER_T2_MILLIS = 283;

  public static final long TIMER_T3_MILLIS = 183;

  public static final long TIMER_T4_MILLIS = 122;

  public static final long TIMER_T5_MILLIS = 122;

  public static final long TIMER_T6_MILLIS = 283;

  public static final long TIMER_T7_MILLIS = 118;

  public static final long TIMER_T8_MILLIS = 250;

  public static final long TIMER_T9_MILLIS = 103;
  
  public static final long TIMER_T10_MILLIS = 116;
  
  public static final long TIMER_T11_MILLIS = 4;

  public static final String FAST_FORWARD_NUMBER_KEY = "FASTFORWARDNUMBER";

  public static final String DESK_NUMBER_KEY = "DESKNUMBER";
  
  public static final String FEATURE_CONFIG_FILE_NAME = "feature_c.txt";
  
  /**
   * LcrTable looks for this name first under AppUtils.getAppDirectory() and then under the files
   * directory of the running SipService.
   */
  public static final String LCR_FILE_NAME = "lcr.dat";
  
  public static final String CONFIG_FILE_NAME = "config.xml";
  
  public static final String AUTOSTART_FILE_NAME = "AutostartFile";
  
  public static final String DTMF_MAPPING_INBAND = "DTMF_MAPPING_INBAND";

  public static final String DTMF_MAPPING_SIP = "DTMF_MAPPING_SIP";
  
  public static final String DTMF_HASH_SUFFIX = " ##";
  
  public static final int MAX_SMS_LENGTH = 160;
  
  public static final int MAX_RETRIES = 12;
  
  public static final int MAX_RETRY_DELAY = 500;
  
  /**
   * Negative, so it cannot collide with the positive STATUS_ codes above.
   */
  public static final int ERROR_NO_SIGNAL = -4;
  
  public static final int SIP_DECLINE_CODE = 602;
  
  public static final String CA_CERTIFICATE_NAME = "CA.crt";
  
  public static final String PRESENCE_INVITATION_EVENT = "PresenceInvitation";
  
  public static final String FEATURE_NOTIFY_EVENT = "JalretoFeatureNotify";
  
  public static final String CALL_REVERSE_NOTIFY_EVENT = "JalretoCallReverseNotify";
  
  public static final String GSM_LINE_STATE_EVENT = "gsmlinestate";
  
  /**
   * CALL_STATE_INACTIVE and CALL_STATE_ACTIVE share the values 0 and 1 with STATE_DISCONNECTED and
   * STATE_CONNECTED, so an int alone does not tell which set it came from.
   */
  public static final int CALL_STATE_INACTIVE = 0;
  
  public static final int CALL_STATE_ACTIVE = 1;
  
  public static final String CFW_STATUS_HEADER = "X-HPMC-CFW-Status";
  
  public static final String DND_ACTIVE_HEADER = "X-Jalreto-DnD-active";
  
  public static final String FORCE_CONFIG_DOWNLOAD_HEADER = "X-Jalreto-Force-Config-Download";
  
  public static final String HEADER_VALUE_YES = "yes";
  
  public static final String REGISTRAR_HEADER = "X-Jalreto-Registrar";
  
  public static final String GSM_STATE_HEADER = "X-GSM-State";
  
  public static final String ACTIVE_STATE = "active";
  
  public static final int LINE_STATE_NONE = 0;

  public static final String ONGOING_STATE = "ongoing";
  
  public static final String INACTIVE_STATE = "inactive";
  
  public static final String GSM_MODE_KEY = "GSM_MODE";
  
  public static final String SINGLE_MODE_VALUE = "SINGLE_MODE";
  
  public static final String DUAL_MODE_VALUE = "DUAL_MODE";
  
  public static final String VOIP_OVER_3G_ALLOWED_KEY = "VoIPover3GAllowed";
  
  public static final String VOIP_OVER_3G_ENABLED_KEY = "VoIPover3GEnabled";
  
  public static final boolean VOIP_OVER_3G_DEFAULT = true;
  
  public static final byte[] DTMF_CODE_TABLE = { 0x00, 0x01, 0x02, 0x03,
      0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x00, 0x01, 0x02, 0x03, 0x04,
      0x05, 0x06, 0x07, 0x08, 0x09, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05,
      0x06, 0x07, 0x08, 0x09, 0x00, 0x01 };
  
  public static final String ARMEABI_V7A_ABI = "armeabi-v7a";
  
  public static final String X86_ABI = "x86";
  
  /**
   * Ten seconds when read as milliseconds, as the suffix says.
   */
  public static final long SHORT_TIMEOUT_MILLIS = 10000;
  
  /**
   * If this is passed to getSharedPreferences, renaming it opens a different preferences file, and
   * values saved under the old name are no longer read.
   */
  public static final String SHARED_PREFS_NAME = "SharedPrefsMcClient";

  public static final int PROTOCOL_VERSION_MAJOR = 13;

  public static final int PROTOCOL_VERSION_MINOR = 13;
  
  public static final boolean TEST_MODE = false;

}
