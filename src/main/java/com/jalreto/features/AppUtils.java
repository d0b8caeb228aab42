package com.jalreto.features;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.VersionInfo;
import com.jalreto.mcclient.sip.ConnectionStatus;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.StoragePaths;
import com.jalreto.mcclient.service.ui.NotificationHelper;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.Matcher;
import com.jalreto.call.prefs.Forwardings;
import com.jalreto.call.prefs.DndStatus;
import android.provider.ContactsContract;
import android.net.Uri;
import android.net.NetworkInfo;
import android.net.ConnectivityManager;
import android.database.Cursor;
import java.net.URL;
import java.net.HttpURLConnection;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import com.nordemex.nfonclient.gui.R;
import com.jalreto.mcclient.gui.settings.SettingsStore;
import com.jalreto.mcclient.AppSettings;

/**
 * Static helpers used all over the client: logging through AppLog, string checks, the
 * application context and user messages.
 */
public final class AppUtils {
	
	/** Default tag for log output of this package. */
	public static final String TAG = "AppUtils";
	
	/** Application context, set by the activity or the service that starts first. */
	private static Context appContext;
	
	/**
	 * Keeps the application context of the given context for the static helpers.
	 */
	public static void setAppContext(final Context context) {
		final Context app = context.getApplicationContext();
		appContext = app != null ? app : context;
	}
	
	/**
	 * @return the application context, null before the client or the service has set it
	 */
	public static Context getAppContext() {
		return appContext;
	}
	
	/**
	 * @return the private files directory of the app, ending with a separator
	 */
	public static String getAppDirectory() {
		return appContext.getFilesDir().getAbsolutePath() + File.separator;
	}
	
	/** The logger handed out by getInstance(), getLog() and getLogger(). */
	private static final AppUtils LOGGER = new AppUtils();
	
	/**
	 * @return the logger that takes numbered levels: 0 debug, 1 info, 2 warning, 3 and up error
	 */
	public static AppUtils getInstance() {
		return LOGGER;
	}
	
	/**
	 * Same as {@link #getInstance()}.
	 */
	public static AppUtils getLog() {
		return LOGGER;
	}
	
	/**
	 * Same as {@link #getInstance()}.
	 */
	public static AppUtils getLogger() {
		return LOGGER;
	}
	
	/**
	 * Logs a message at a numbered level: 0 debug, 1 info, 2 warning, 3 and up error.
	 */
	public void log(final int level, final String msg) {
		if (level <= 0)
			AppLog.logDebug(TAG, msg);
		else if (level == 1)
			AppLog.logInfo(TAG, msg);
		else if (level == 2)
			AppLog.logWarning(TAG, msg);
		else
			AppLog.logError(TAG, msg);
	}
	
	/**
	 * Same as {@link #log(int, String)}.
	 */
	public void write(final int level, final String msg) {
		log(level, msg);
	}
	
	public void debug(final String msg) {
		AppLog.logDebug(TAG, msg);
	}
	
	public void verbose(final String msg) {
		AppLog.logVerbose(TAG, msg);
	}
	
	/**
	 * Same as {@link #verbose(String)}.
	 */
	public void logVerbose(final String msg) {
		verbose(msg);
	}
	
	/**
	 * Same as {@link #verbose(String)}.
	 */
	public void trace(final String msg) {
		verbose(msg);
	}
	
	/**
	 * Microphone gain classes pick the gain table of the mic volume control. No device model is
	 * known to need the wide, narrow or high-gain table, so every device gets the mid table.
	 */
	public static boolean isWideRangeDevice() {
		return false;
	}
	
	public static boolean isNarrowRangeDevice() {
		return false;
	}
	
	public static boolean isHighGainDevice() {
		return false;
	}
	
	/**
	 * @return true on devices before Android 3.0, whose audio stack has no communication mode
	 */
	public static boolean isLegacyDevice() {
		return Build.VERSION.SDK_INT < 11;
	}
	
	/**
	 * Logs a message through AppLog at the given level.
	 */
	public static void log(final String tag, final String msg, final LogLevel level) {
		switch (level) {
			case VERBOSE:
				AppLog.logVerbose(tag, msg);
				break;
			case DEBUG:
				AppLog.logDebug(tag, msg);
				break;
			case INFO:
				AppLog.logInfo(tag, msg);
				break;
			case WARNING:
				AppLog.logWarning(tag, msg);
				break;
			default:
				AppLog.logError(tag, msg);
				break;
		}
	}
	
	/**
	 * Logs a message and the stack trace of the throwable as an error.
	 */
	public static void log(final String tag, final String msg, final Throwable t) {
		AppLog.logError(tag, msg + '\n' + Log.getStackTraceString(t));
	}
	
	/**
	 * Logs the stack trace of the throwable as an error.
	 */
	public static void log(final String tag, final Throwable t) {
		AppLog.logError(tag, Log.getStackTraceString(t));
	}
	
	/**
	 * Same as {@link #log(String, Throwable)}.
	 */
	public static void logException(final String tag, final Throwable t) {
		log(tag, t);
	}
	
	/**
	 * Same as {@link #log(String, String, Throwable)}.
	 */
	public static void logException(final String tag, final String msg, final Throwable t) {
		log(tag, msg, t);
	}
	
	/**
	 * Logs the text of an object, such as a socket with its addresses, at debug level.
	 */
	public static void log(final Object o) {
		AppLog.logDebug(TAG, String.valueOf(o));
	}
	
	/**
	 * @return the client and device description put into the trace mail
	 */
	public static String log() {
		return "Client: " + MCClient.variantName + ' ' + VersionInfo.getVersionString()
				+ "\nDevice: " + Build.MANUFACTURER + ' ' + Build.MODEL
				+ ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ')';
	}
	
	/**
	 * Formats a time for log lines, for example "01-19 15:35:02.123".
	 */
	public static String log(final long millis) {
		return new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
	}
	
	/**
	 * @return the current time as written at the start of each log file line
	 */
	public static String getLogTimestamp() {
		return log(System.currentTimeMillis());
	}
	
	/**
	 * @return the current date and time in the default locale's format
	 */
	public static String getCurrentDateTime() {
		return DateFormat.getDateTimeInstance().format(new Date());
	}
	
	/**
	 * @return true if the string is null or has no characters
	 */
	public static boolean isEmpty(final String s) {
		return s == null || s.length() == 0;
	}
	
	public static boolean isNotEmpty(final String s) {
		return !isEmpty(s);
	}
	
	/**
	 * Same as {@link #isEmpty(String)}.
	 */
	public static boolean isNullOrEmpty(final String s) {
		return isEmpty(s);
	}
	
	/**
	 * Reads a setting or message value as a flag: "true", "1", "yes" and "on" (in any case) are
	 * true, anything else, null included, is false.
	 */
	public static boolean parseBoolean(final String value) {
		if (value == null)
			return false;
		final String v = value.trim();
		return "true".equalsIgnoreCase(v) || "1".equals(v) || "yes".equalsIgnoreCase(v) || "on".equalsIgnoreCase(v);
	}
	
	/**
	 * Shows a message: as a dialog with an OK button over a running activity, else as a toast on
	 * the main thread.
	 */
	public static void showMessage(final Context context, final String message) {
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			new AlertDialog.Builder(context).setMessage(message)
					.setPositiveButton(android.R.string.ok, new CancelOnClickListener()).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new ContextToastRunnable(context, message));
		}
	}
	
	/**
	 * Tells whether an app mode runs without the trial period. The trial of LicenseControl
	 * applies to every mode of this client, so none is exempt.
	 */
	public static boolean isTrialExempt(final String appMode) {
		return false;
	}
	
	/**
	 * Makes sure the application context is set before licence values are written to the
	 * settings; the service is used if nothing has set it yet.
	 */
	public static void prepareSettingsAccess() {
		if (appContext == null && SipService.getInstance() != null)
			setAppContext(SipService.getInstance());
	}
	
	/**
	 * Reads the external storage state again before the expiration files are rewritten, so their
	 * copies on external storage follow the current mount state.
	 */
	public static void prepareExpirationUpdate() {
		StoragePaths.onStorageStateChanged();
	}
	
	/**
	 * @return the device id of the phone (the IMEI on GSM phones), null if it cannot be read
	 */
	public static String getDeviceIdentifier() {
		try {
			final TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (Exception e) {
			log(TAG, "getDeviceIdentifier(): ", e);
			return null;
		}
	}
	
	public static boolean isMobileClientVariant() {
		return "mobileClient".equalsIgnoreCase(MCClient.variantName);
	}
	
	public static boolean isForumVariant() {
		return "forum".equalsIgnoreCase(MCClient.variantName);
	}
	
	public static boolean isVpbxVariant() {
		return "vpbx".equalsIgnoreCase(MCClient.variantName);
	}
	
	public static boolean isAvcOneVariant() {
		return "avcOne".equalsIgnoreCase(MCClient.variantName);
	}
	
	public static boolean isMaxiMobileVariant() {
		return "maxiMobile".equalsIgnoreCase(MCClient.variantName);
	}
	
	public static boolean isMcPhoneVariant() {
		return "mcPhone".equalsIgnoreCase(MCClient.variantName);
	}
	
	public static boolean isDigitalPhoneVariant() {
		return "digitalPhone".equalsIgnoreCase(MCClient.variantName);
	}
	
	/**
	 * @return true for partner builds, whose copyright text names the partner as the provider of
	 *         the solution
	 */
	public static boolean isPartnerBranding() {
		return VersionInfo.getCopyright().contains("Solution provided by");
	}
	
	/**
	 * Cleans up after an uncaught exception, before the process ends: the connection status
	 * notifications (16 no data connection, 17 protected hotspot) would outlive the process, and
	 * the log file is closed.
	 */
	public static void recoverAfterCrash() {
		if (appContext != null) {
			final NotificationHelper notifications = new NotificationHelper(appContext);
			notifications.cancelNotification(16);
			notifications.cancelNotification(17);
		}
		AppLog.closeLog();
	}
	
	/**
	 * Same as {@link #getAppContext()}.
	 */
	public static Context getContext() {
		return appContext;
	}
	
	/**
	 * @return whether a Wi-Fi network is connected
	 */
	public static boolean isWifiAvailable() {
		return isConnected(ConnectivityManager.TYPE_WIFI);
	}
	
	/**
	 * @return whether a mobile data network is connected
	 */
	public static boolean isGprsAvailable() {
		return isConnected(ConnectivityManager.TYPE_MOBILE);
	}
	
	private static boolean isConnected(final int type) {
		final ConnectivityManager manager = appContext == null ? null
				: (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == type;
	}
	
	/**
	 * @return whether the mobile data network is a roaming one
	 */
	public static boolean isGprsRoaming() {
		final TelephonyManager telephony = appContext == null ? null
				: (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		return telephony != null && telephony.isNetworkRoaming();
	}
	
	/**
	 * @return the address book name of the number, or null if it has none
	 */
	public static String lookupName(final String number) {
		if (isEmpty(number) || appContext == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = appContext.getContentResolver().query(
					Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
					new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		} catch (RuntimeException e) {
			log(TAG, "lookupName(): address book not readable", e);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * The forwarding states the server sent have been stored: tells the service's listeners.
	 */
	public static void saveFeatures() {
		SipService.notifyFeatureChange(Forwardings.getAll().toString());
	}
	
	/**
	 * The DND state the server sent has been stored: tells the service's listeners.
	 */
	public static void saveDndFeatures() {
		SipService.notifyFeatureChange("DND " + (new DndStatus().isEnabled() ? "on" : "off"));
	}
	
	/**
	 * Shows the reason the server gave for refusing the client.
	 */
	public static void showStatusReason(final String reason) {
		final Context context = MCClient.getInstance() != null ? MCClient.getInstance() : appContext;
		showMessage(context, reason);
	}
	
	/**
	 * @return the first run of digits in the text, "" if there is none
	 */
	public static String extractNumber(final String text) {
		final Matcher matcher = Pattern.compile("\\d+").matcher(text);
		return matcher.find() ? matcher.group() : "";
	}
	
	/**
	 * @return the value of the expires parameter of a Contact header, -1 if it has none
	 */
	public static int parseExpires(final String contactHeader) {
		final Matcher matcher = Pattern.compile(";\\s*expires\\s*=\\s*(\\d+)", Pattern.CASE_INSENSITIVE)
				.matcher(contactHeader);
		return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
	}
	
	/**
	 * @return the codec frames in one RTP packet: the senders send one frame a packet
	 */
	public static int getPacketFrames() {
		return 1;
	}
	
	/**
	 * @return a short description of the IP connection: "Wifi" over Wi-Fi, else "2G" or "3G" for
	 *         the mobile network, "Unknown" without one
	 */
	public static String getConnectionDescription(final boolean wifi) {
		if (wifi) {
			return ConnectionStatus.NETWORK_WIFI;
		}
		if (ConnectionStatus.getNetworkType() != ConnectivityManager.TYPE_MOBILE) {
			return ConnectionStatus.NETWORK_UNKNOWN;
		}
		switch (ConnectionStatus.getNetworkSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return ConnectionStatus.NETWORK_2G;
		default:
			return ConnectionStatus.NETWORK_3G;
		}
	}
	
	/**
	 * No device is exempt from the licence.
	 */
	public static boolean isLicenseExemptDevice() {
		return false;
	}
	
	/**
	 * @return whether the client is of the AMC type, whose server takes the AMC 4 replies
	 */
	public static boolean isAmcEnabled() {
		return "AMC".equalsIgnoreCase(MCClient.clientType);
	}
	
	/**
	 * Downloads the client configuration from the configured URL and stores each "Key=Value"
	 * line of it as a client setting. The service counts as downloading meanwhile.
	 * 
	 * @param context context of the settings
	 * @param showResult whether the user is told the result
	 * @param sendAmc4Response whether the server asked for an AMC 4 reply, which is logged
	 * @throws Exception if the configuration cannot be read
	 */
	public static void downloadConfiguration(final Context context, final boolean showResult,
			final boolean sendAmc4Response) throws Exception {
		final SipService service = SipService.getInstance();
		if (service != null) {
			service.downloadInProgress = true;
		}
		try {
			final HttpURLConnection connection = (HttpURLConnection) new URL(AppSettings.getConfigUrl())
					.openConnection();
			final BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream(), "UTF-8"));
			int count = 0;
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				final int equals = line.indexOf('=');
				if (equals > 0 && !line.startsWith("#")) {
					SettingsStore.saveValue(context, line.substring(0, equals).trim(),
							line.substring(equals + 1).trim());
					count++;
				}
			}
			reader.close();
			log(TAG, "configuration downloaded: " + count + " settings, AMC 4 reply: "
					+ sendAmc4Response, LogLevel.INFO);
			if (showResult) {
				showMessage(context, context.getString(R.string.download_succeed));
			}
		} finally {
			if (service != null) {
				service.downloadInProgress = false;
			}
		}
	}
	
	/**
	 * Device quirks of the audio path: no device model is known to need the normal audio mode in
	 * a call, to keep the speaker off, or to have the speaker set again after routing changes.
	 */
	public static boolean isSpecialAudioDevice() {
		return false;
	}
	
	public static boolean isSpeakerDisabled() {
		return false;
	}
	
	public static boolean isSpeakerRestricted() {
		return false;
	}
	
	public static boolean needsSpeakerRefresh() {
		return false;
	}
}
