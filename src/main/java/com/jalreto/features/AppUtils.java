/*
 * Static helpers shared across the client, plus one instance that serves as a leveled logger. Most
 * helpers read the static appContext, which setAppContext, prepareSettingsAccess or
 * ensureInitialized fill in. Until it is set, the context checks answer false or null, while
 * getAppDirectory, isConfigured, configure and getCommandNameResId throw. Log calls all end in
 * AppLog, and user messages end in showMessage, which moves them to the main thread. Feature-state
 * changes go both to the SipService listeners and to the widget status service. Many methods are
 * fixed build switches that return a constant.
 */
package com.jalreto.features;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jalreto.call.prefs.DndStatus;
import com.jalreto.call.prefs.ForwardingEntry;
import com.jalreto.call.prefs.Forwardings;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.VersionInfo;
import com.jalreto.mcclient.gui.settings.SettingsKeys;
import com.jalreto.mcclient.gui.settings.SettingsStore;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.DownloadResult;
import com.jalreto.mcclient.service.HttpRequest;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.StoragePaths;
import com.jalreto.mcclient.service.ui.NotificationHelper;
import com.jalreto.mcclient.sip.ConnectionStatus;
import com.jalreto.mcclient.widget.WidgetStatusService;
import com.nordemex.nfonclient.gui.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		// The application context lives as long as the process, so keeping it rather than the
		// passed activity or service ties the static field to nothing shorter-lived. The passed
		// context is kept only when getApplicationContext gives null, and a null context throws
		// here.
		final Context app = context.getApplicationContext();
		appContext = app != null ? app : context;
	}
	
	/**
	 * @return the application context, null before the client or the service has set it
	 */
	public static Context getAppContext() {
		// Null until setAppContext runs. Helpers such as isConnected check for that, but several
		// others dereference it directly.
		return appContext;
	}
	
	/**
	 * @return the private files directory of the app, ending with a separator
	 */
	public static String getAppDirectory() {
		// Throws a NullPointerException before the context is set. The trailing separator lets
		// callers append a file name directly.
		return appContext.getFilesDir().getAbsolutePath() + File.separator;
	}
	
	/** The logger handed out by getInstance(), getLog() and getLogger(). */
	private static final AppUtils LOGGER = new AppUtils();
	
	/**
	 * @return the logger that takes numbered levels: 0 debug, 1 info, 2 warning, 3 and up error
	 */
	public static AppUtils getInstance() {
		// AppUtils holds no instance state, so this and the two getters below all return the same
		// shared logger.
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
		// Every int maps to a level: values below 0 log as debug and values above 2 as error, so
		// -1 gives debug and 7 gives error. All output uses TAG, never a caller's tag.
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
		// Any level besides the four named ones reaches the default branch and logs as an error.
		// Because LogLevel is switched on as an enum, a null level throws a NullPointerException
		// here.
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
		// The trace goes on the line after the message, so both are written as one error entry.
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
		// String.valueOf writes a null object as the text null instead of throwing.
		AppLog.logDebug(TAG, String.valueOf(o));
	}
	
	/**
	 * @return the client and device description put into the trace mail
	 */
	public static String log() {
		// Built from static fields on each call, so it shows the variant and version as they are
		// at that moment.
		return "Client: " + MCClient.variantName + ' ' + VersionInfo.getVersionString()
				+ "\nDevice: " + Build.MANUFACTURER + ' ' + Build.MODEL
				+ ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ')';
	}
	
	/**
	 * Formats a time for log lines, for example "01-19 15:35:02.123".
	 */
	public static String log(final long millis) {
		// A new SimpleDateFormat per call means no formatter is shared between threads, which that
		// class does not support. Locale.US keeps the digits and layout the same whatever the
		// device locale.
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
		// Unlike the log timestamp, this follows the device's locale and time zone, so its text
		// differs between devices.
		return DateFormat.getDateTimeInstance().format(new Date());
	}
	
	/**
	 * @return true if the string is null or has no characters
	 */
	public static boolean isEmpty(final String s) {
		// A string of blanks is not empty here; isBlank trims first.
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
		// Only surrounding blanks are removed: " yes " is true. "1" must match exactly, so "2" or
		// "01" is false.
		return "true".equalsIgnoreCase(v) || "1".equals(v) || "yes".equalsIgnoreCase(v) || "on".equalsIgnoreCase(v);
	}
	
	/**
	 * Shows a message: as a dialog with an OK button over a running activity, else as a toast on
	 * the main thread. Called from another thread, it is posted to the main thread.
	 */
	public static void showMessage(final Context context, final String message) {
		// Dialogs and toasts must be created on the UI thread, so from any other thread the
		// message is handed to ShowMessageRunnable on the main looper.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new ShowMessageRunnable(context, message));
		} else if (context instanceof Activity && !((Activity) context).isFinishing()) {
			// A finishing activity cannot show a dialog any more, so it drops through to the toast
			// branch below.
			new AlertDialog.Builder(context).setMessage(message)
					.setPositiveButton(android.R.string.ok, new CancelOnClickListener()).show();
		} else {
			// Even on the main thread the toast is posted rather than shown at once, so it appears
			// after the current message of the loop has finished.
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
		// The service itself is passed as the context, and setAppContext then keeps its
		// application context. With neither a context nor a service, appContext stays null.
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
			// Any failure ends in the catch, logged, with null returned. That covers a null
			// appContext, a null manager, and the SecurityException thrown without the phone
			// permission.
			final TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (Exception e) {
			log(TAG, "getDeviceIdentifier(): ", e);
			return null;
		}
	}
	
	public static boolean isMobileClientVariant() {
		// These variant checks compare MCClient.variantName ignoring case. A null name makes them
		// all false, since equalsIgnoreCase of null is false.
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
		// Without a context no notification can be cancelled, but the log is still closed below.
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
		// A null context, no manager or no active network all give false. Only the active network
		// is examined, so while Wi-Fi is active a connected mobile network still makes TYPE_MOBILE
		// false.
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
		// False without a context or without a telephony manager.
		return telephony != null && telephony.isNetworkRoaming();
	}
	
	/**
	 * @return the address book name of the number, or null if it has none; the address book is
	 *         read once per number
	 */
	public static String lookupName(final String number) {
		return com.jalreto.mcclient.contacts.ContactCache.lookupName(number);
	}
	
	/**
	 * The forwarding states the server sent have been stored: tells the service's listeners.
	 */
	public static void saveFeatures() {
		// Listeners get the text of the whole forwarding list. The widget gets a shorter text
		// built from the enabled entries only.
		SipService.notifyFeatureChange(Forwardings.getAll().toString());
		String forwarding = "";
		for (final Object entry : Forwardings.getAll()) {
			// Every element is cast, so Forwardings.getAll must hold only ForwardingEntry objects,
			// or a ClassCastException ends the method before the widget is updated.
			final ForwardingEntry f = (ForwardingEntry) entry;
			if (f.isEnabled()) {
				// The separator is added only before the second and later entries: enabled entries
				// A to 100 and B to 200 give "A 100, B 200".
				forwarding += (forwarding.length() == 0 ? "" : ", ") + f.getName() + " " + f.getTarget();
			}
		}
		// With no enabled forwarding the widget gets "off", never an empty string.
		updateWidget(WidgetStatusService.EXTRA_FORWARDING, forwarding.length() == 0 ? "off" : forwarding);
	}
	
	/**
	 * The DND state the server sent has been stored: tells the service's listeners.
	 */
	public static void saveDndFeatures() {
		// DndStatus is read fresh each time. The same on/off word goes to the listeners, after
		// "DND ", and to the widget.
		final String dnd = new DndStatus().isEnabled() ? "on" : "off";
		SipService.notifyFeatureChange("DND " + dnd);
		updateWidget(WidgetStatusService.EXTRA_DO_NOT_DISTURB, dnd);
	}

	/** Hands the state to the home-screen widget's status service. */
	private static void updateWidget(final String extra, final String state) {
		if (appContext != null) {
			// Each update starts WidgetStatusService with one extra naming the state. Without a
			// context the widget is simply not told.
			appContext.startService(new Intent(appContext, WidgetStatusService.class).putExtra(extra, state));
		}
	}
	
	/**
	 * Shows the reason the server gave for refusing the client.
	 */
	public static void showStatusReason(final String reason) {
		// The running MCClient activity is preferred so the reason can show as a dialog. With only
		// the app context, showMessage falls back to a toast.
		final Context context = MCClient.getInstance() != null ? MCClient.getInstance() : appContext;
		showMessage(context, reason);
	}
	
	/**
	 * @return the first run of digits in the text, "" if there is none
	 */
	public static String extractNumber(final String text) {
		// The pattern is compiled on each call. "Ext. 42 or 43" gives "42", and a null text
		// throws.
		final Matcher matcher = Pattern.compile("\\d+").matcher(text);
		return matcher.find() ? matcher.group() : "";
	}
	
	/**
	 * @return the value of the expires parameter of a Contact header, -1 if it has none
	 */
	public static int parseExpires(final String contactHeader) {
		// Matches expires after a semicolon with any spacing and case, so ";Expires = 3600" gives
		// 3600. A value too large for an int makes parseInt throw NumberFormatException.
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
		// Any network that is not mobile reports unknown, Ethernet or none included. Wi-Fi is
		// decided only by the caller's flag, not by ConnectionStatus.
		if (ConnectionStatus.getNetworkType() != ConnectivityManager.TYPE_MOBILE) {
			return ConnectionStatus.NETWORK_UNKNOWN;
		}
		// Only the listed older or unknown subtypes count as 2G. Every other subtype, newer ones
		// included, is reported as 3G.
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
		// A null clientType gives false.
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
		// The flag is set before the try and cleared in finally, so a failed download never leaves
		// the service marked as downloading. With no service running, nothing is marked at all.
		final SipService service = SipService.getInstance();
		if (service != null) {
			service.downloadInProgress = true;
		}
		try {
			final HttpRequest request = new HttpRequest(AppSettings.getConfigUrl(), null, null, null,
					AppSettings.isCertificateCheckEnabled());
			final DownloadResult result = request.execute();
			// An unsuccessful result becomes an IOException carrying its message, which leaves
			// through the finally block with no settings stored.
			if (!result.isSuccessful()) {
				throw new java.io.IOException(result.getMessage());
			}
			int count = 0;
			// Lines may end in CRLF or LF. A line is stored only if its first '=' is not its first
			// character and it does not start with '#'. So "Server = host" stores key Server and
			// value host, while "=x" and "#a=b" are skipped. A value may itself contain '='.
			for (String line : request.getContent().split("\r?\n")) {
				final int equals = line.indexOf('=');
				if (equals > 0 && !line.startsWith("#")) {
					SettingsStore.saveValue(context, line.substring(0, equals).trim(),
							line.substring(equals + 1).trim());
					count++;
				}
			}
			// sendAmc4Response is used only in this log line.
			log(TAG, "configuration downloaded: " + count + " settings, AMC 4 reply: "
					+ sendAmc4Response, LogLevel.INFO);
			if (showResult) {
				// Only success is shown; failures leave as exceptions. The context must be able to
				// resolve the string, and as a live activity it shows the text as a dialog.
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

	/** Same as {@link #lookupName(String)}. */
	public static String lookupContactName(final String number) {
		return lookupName(number);
	}

	/** @return whether the status notification is shown ("Status-Notification", on by default) */
	public static boolean isStatusNotificationEnabled() {
		// A missing setting reads as "true", so the notification stays on until the setting turns
		// it off. Without a context the answer is false.
		return appContext != null && parseBoolean(com.jalreto.mcclient.gui.settings.SettingsStore.getString(appContext,
				appContext.getPackageName() + "_preferences", "Status-Notification", "true"));
	}

	/** Takes the app context from the running service if it is not set yet. */
	public static void ensureInitialized() {
		// Unlike prepareSettingsAccess, this asks SipService for its context rather than for its
		// instance.
		if (appContext == null && com.jalreto.mcclient.service.SipService.getContext() != null) {
			setAppContext(com.jalreto.mcclient.service.SipService.getContext().getApplicationContext());
		}
	}

	/** @return whether the device can make GSM calls */
	public static boolean isTelephonyAvailable() {
		return appContext != null && appContext.getPackageManager()
				.hasSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY);
	}

	/** @return whether a native dialer is installed */
	public static boolean hasNativeDialer(final Context context) {
		// True when some installed activity answers ACTION_DIAL.
		return context.getPackageManager().resolveActivity(
				new android.content.Intent(android.content.Intent.ACTION_DIAL), 0) != null;
	}

	public static boolean isHuawei() {
		return "huawei".equalsIgnoreCase(android.os.Build.MANUFACTURER);
	}

	/** Ends the native call in progress. */
	public static void hangUpNativeCall(final Context context) {
		// A RuntimeException from looking up the service or from endCall is logged, and the method
		// returns quietly.
		try {
			((android.telecom.TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
		} catch (final RuntimeException e) {
			log("AppUtils", "hangUpNativeCall()", e);
		}
	}

	/** @return the number without separators such as spaces, dashes and brackets */
	public static String normalizePhoneNumber(final String number) {
		// A null number stays null.
		return number == null ? null : android.telephony.PhoneNumberUtils.stripSeparators(number);
	}

	/** @return the identity calls are placed with: the SIP user */
	public static String getCurrentIdentity() {
		return com.jalreto.mcclient.AppSettings.getUsername();
	}

	public static boolean isBlank(final String s) {
		// trim drops all leading and trailing characters up to the space character, so a string of
		// tabs counts as blank.
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Shows a message through the handler's thread, or at once when there is no handler.
	 */
	public static void showMessage(final Context context, final String message, final Handler handler) {
		// A null handler falls back to showMessage at once. Otherwise the message is posted to the
		// handler's thread.
		if (handler == null) {
			showMessage(context, message);
		} else {
			handler.post(new ShowMessageRunnable(context, message));
		}
	}

	public static void showMessage(final Context context, final int messageId) {
		// The text is resolved here, so an unknown id throws before anything is shown.
		showMessage(context, context.getString(messageId));
	}

	public static AlertDialog.Builder createDialogBuilder(final Context context) {
		return new AlertDialog.Builder(context);
	}

	/**
	 * Build switches of the provisioning and licence dialogs: the account may be entered by hand
	 * when the download fails, a licence key may be typed in, the configuration comes over the
	 * air, and there is no vendor portal to fall back on.
	 */
	public static boolean isManualSetupAllowed() {
		return true;
	}

	public static boolean isKeyEntryAllowed() {
		return true;
	}

	public static boolean isOtaEnabled() {
		return true;
	}

	public static boolean isAastraPortalEnabled() {
		return false;
	}

	/** @return whether this is the build of the partner "nfon" */
	public static boolean isNfonBuild() {
		return "nfon".equalsIgnoreCase(MCClient.partnerName);
	}

	/** @return whether new settings need a restart of the service: it exists */
	public static boolean isRestartNeeded() {
		return SipService.getInstance() != null;
	}

	/** Marks a configuration download as no longer in progress. */
	public static void cancelOta(final Context context) {
		// Only the download flag of a running service is cleared. With no service there is nothing
		// to reset.
		if (SipService.getInstance() != null) {
			SipService.getInstance().downloadInProgress = false;
		}
	}

	/**
	 * Downloads the configuration again from the configured URL in the background, so the
	 * provisioned values replace the restored defaults.
	 */
	public static void resetProfile(final Context context, final boolean showResult) {
		// Without a configuration URL nothing is downloaded and no message appears.
		if (isEmpty(AppSettings.getConfigUrl())) {
			return;
		}
		// The download runs on its own thread, since network I/O is not allowed on the main
		// thread. Failures are only logged, so with showResult the user hears of success but never
		// of failure.
		new Thread("ResetProfile") {
			@Override
			public void run() {
				try {
					downloadConfiguration(context, showResult, false);
				} catch (Exception e) {
					log(TAG, "resetProfile(): ", e);
				}
			}
		}.start();
	}

	/** @return whether lists draw on the screen's background instead of their own colour */
	public static boolean useTransparentBackground() {
		return isTablet();
	}

	/** @return whether the device has a large screen */
	public static boolean isTablet() {
		// The size bits are masked out and compared with LARGE, so large and extra-large screens
		// count. Without a context the answer is false.
		return appContext != null && (appContext.getResources().getConfiguration().screenLayout
				& android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** Puts the text on the clipboard. */
	public static void copyToClipboard(final Context context, final String text) {
		((android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(android.content.ClipData.newPlainText(text, text));
	}

	/** @return whether the list holds at least one item */
	public static boolean hasItems(final java.util.List list) {
		return list != null && !list.isEmpty();
	}

	/** @return whether the list holds more than one item */
	public static boolean hasMultiple(final java.util.List list) {
		return list != null && list.size() > 1;
	}

	/** @return whether the text holds more than blanks */
	public static boolean hasText(final String s) {
		return s != null && s.trim().length() > 0;
	}

	/** Same as hasText. */
	public static boolean isPresent(final String s) {
		return hasText(s);
	}

	/** @return whether the client has no data connection to reach the server */
	public static boolean isOfflineMode() {
		// True whenever the active network is neither Wi-Fi nor mobile data, which includes having
		// no context at all.
		return !isWifiAvailable() && !isGprsAvailable();
	}

	/** @return whether presence is shown, which needs a SIP user */
	public static boolean isPresenceMode() {
		// A missing Presence-Disabled setting parses as false, so presence is on whenever a user
		// name is set.
		return isNotEmpty(com.jalreto.mcclient.AppSettings.getUsername())
				&& !parseBoolean(readSetting("Presence-Disabled"));
	}

	/** @return whether presence is shown only for the contacts chosen in the settings */
	public static boolean isPresenceContactsListEnabled() {
		return isPresenceMode();
	}

	/** @return whether the text is a presence (SIP) address, user@host, rather than a number */
	public static boolean isPresenceId(final String s) {
		// An '@' at index 0 does not count: "@host" is false, "user@host" is true.
		return s != null && s.indexOf('@') > 0;
	}

	/** @return the number without the blanks, dashes, dots and brackets between its digits */
	public static String normalizeNumber(final String number) {
		// Drops white space, dashes, dots, brackets and slashes, but keeps a plus sign: "+1 (555)
		// 123-45" gives "+155512345".
		return number == null ? null : number.replaceAll("[\\s\\-.()/]", "");
	}

	/**
	 * Shows a message with an OK button over the activity, on the handler's thread; a null handler
	 * shows it on the calling thread.
	 */
	public static void showAlert(final Context context, final String message, final Handler handler) {
		// With a null context nothing is shown.
		if (context != null) {
			showMessage(context, message, handler);
		}
	}

	private static String readSetting(final String key) {
		// Reads the default preferences file named after the package. Both a missing key and a
		// missing context give null.
		return appContext == null ? null : appContext.getSharedPreferences(appContext.getPackageName()
				+ "_preferences", Context.MODE_PRIVATE).getString(key, null);
	}

	/**
	 * @return whether the own presence has the three states of the AMC clients (online, busy,
	 *         unavailable) instead of five
	 */
	public static boolean hasThreePresenceStates() {
		return isAmcEnabled();
	}

	/**
	 * @return whether the own presence has only the two states (online, offline) of the
	 *         telecomItalia variant
	 */
	public static boolean hasTwoPresenceStates() {
		return "telecomItalia".equalsIgnoreCase(MCClient.variantName);
	}

	/**
	 * @return whether the text has characters other than white space
	 */
	public static boolean isValid(final String s) {
		return s != null && s.trim().length() > 0;
	}

	/** Whether the build logs for debugging. */
	public static boolean isDebugMode() {
		return com.jalreto.stack.gov.nist.debug.DebugFlags.DEBUG;
	}

	/**
	 * @return the folder of the feature files in the private files of the app, ending with a
	 *         separator
	 */
	public static String getRootDirectory(final Context context) {
		// Same path as getAppDirectory, but taken from the given context, so it works before
		// appContext is set.
		return context.getFilesDir().getAbsolutePath() + File.separator;
	}

	/** The Status feature is offered by every variant of this client. */
	public static boolean isStatusFeatureDisabled() {
		return false;
	}

	/** Same as {@link #isStatusFeatureDisabled()}. */
	public static boolean isStatusFeatureHidden() {
		return false;
	}

	/**
	 * @return an array holding the id
	 */
	public static int[] toIntArray(final Long id) {
		// A null id throws on unboxing. A value beyond the int range keeps only its low 32 bits,
		// so 4294967297 becomes 1.
		return new int[] {id.intValue()};
	}

	/** @return whether the id is the feature that hands a call over (id 1) */
	public static boolean isInCallFeatureId(final long id) {
		return id == 1;
	}

	/** @return whether the id is one of the DND features, on (116) or off (117) */
	public static boolean isDndFeatureId(final long id) {
		return id == 116 || id == 117;
	}

	/** @return whether the feature calls the voice mail (id 4) */
	public static boolean isVoiceMailFeature(final long id) {
		return id == 4;
	}

	/** Same as {@link #isVoiceMailFeature(long)}. */
	public static boolean isCommandIdVoiceMail(final long id) {
		return isVoiceMailFeature(id);
	}

	/**
	 * Before the voice mail feature (id 4) runs: tells the user when no voice mail number is set.
	 */
	public static void prepareFeature(final Context context) {
		// Only checks that a voice mail number is set; the feature itself is not run here.
		if (isEmpty(AppSettings.getVoicemailNumber())) {
			showMessage(context, "No voice mail number is set.");
		}
	}

	/** Same as {@link #prepareFeature(Context)}. */
	public static void handleCommandIdFour(final Activity activity) {
		prepareFeature(activity);
	}

	/**
	 * Asks the user to set the take number first.
	 */
	public static void requestTakeNumber(final Context context) {
		showMessage(context, "Please set the take number in the settings first.");
	}

	/**
	 * The feature states (forwardings, DND) are kept up to date by the server's notifications;
	 * this tells the listeners the current DND state again.
	 */
	public static void refreshFeatureStates() {
		// Nothing is sent while no service is running.
		if (SipService.getInstance() != null) {
			saveDndFeatures();
		}
	}

	/**
	 * @return the text resource asking for the input of a feature, -1 as the feature file's
	 *         description keys name no texts of the client
	 */
	public static int getDescriptionResId(final int descriptionKey) {
		return -1;
	}

	/**
	 * @return whether an option is listed in the comma-separated "Options" setting
	 */
	public static boolean isOptionEnabled(final String option) {
		// Both the setting and the option are wrapped in commas so only whole entries match: with
		// Options "a,bc", the option "b" is not found but "bc" is. Blanks are not trimmed, so "a,
		// bc" does not list "bc". A null setting becomes the text "null".
		return ("," + AppSettings.getSetting("Options") + ",").contains("," + option + ",");
	}

	/** @return the URL that switches DND on ("Dnd-On-Url") */
	public static String getDndOnUrl() {
		return AppSettings.getSetting("Dnd-On-Url");
	}

	/** @return the URL that switches DND off ("Dnd-Off-Url") */
	public static String getDndOffUrl() {
		return AppSettings.getSetting("Dnd-Off-Url");
	}

	/** Same as {@link #getDndOnUrl()}. */
	public static String getDndActivateUrl() {
		return getDndOnUrl();
	}

	/** Same as {@link #getDndOffUrl()}. */
	public static String getDndDeactivateUrl() {
		return getDndOffUrl();
	}

	/** @return whether both DND URLs are set */
	public static boolean isDndHttpsConfigured() {
		return isNotEmpty(getDndOnUrl()) && isNotEmpty(getDndOffUrl());
	}

	/** Same as {@link #isDndHttpsConfigured()}. */
	public static boolean isHttpsFeatureConfigured() {
		return isDndHttpsConfigured();
	}

	/** DND is switched on the server, by feature code or HTTPS, not in the client. */
	public static boolean isDndHandledLocally() {
		return false;
	}

	/**
	 * Stores the DND state the server reported and tells the listeners when it changed.
	 */
	public static void setDndEnabled(final boolean enabled) {
		// Listeners and the widget are told only when updateEnabled reports a change, so repeated
		// equal reports cause no notification.
		if (DndStatus.updateEnabled(enabled)) {
			saveDndFeatures();
		}
	}

	/** @return whether the features menu is shown greyed out ("Feature-Menu-Disabled") */
	public static boolean isFeatureMenuDisabled() {
		// A missing setting parses as false, so the menu is enabled by default.
		return parseBoolean(AppSettings.getSetting("Feature-Menu-Disabled"));
	}

	/** The client uses the light theme. */
	public static boolean isLightTheme() {
		return true;
	}

	/** @return whether any data connection is up */
	public static boolean isConnected() {
		return isWifiAvailable() || isGprsAvailable();
	}

	/** Logs at a level. */
	public static void logAtLevel(final String tag, final String msg, final LogLevel level) {
		log(tag, msg, level);
	}

	/** Logs an error with its exception. */
	public static void logError(final String tag, final String msg, final Throwable t) {
		log(tag, msg, t);
	}

	/** Shows a short message as a toast on the main thread, on the service's context while it runs. */
	public static void showToast(final String message) {
		// While the service runs, its ToastRunnable shows the toast. Otherwise the app context
		// does. With neither, the message is dropped.
		if (SipService.getInstance() != null) {
			new Handler(Looper.getMainLooper()).post(new ToastRunnable(message));
		} else if (appContext != null) {
			new Handler(Looper.getMainLooper()).post(new ContextToastRunnable(appContext, message));
		}
	}

	/** Shows a message given by its resource; the app context stands in for a missing context. */
	public static void log(final Context context, final int messageId) {
		// With both this context and appContext null, getString throws a NullPointerException.
		final Context c = context != null ? context : appContext;
		// Despite the name, this shows the text to the user through showMessage rather than
		// writing a log line.
		log(c, c.getString(messageId));
	}

	/** Shows a message; the app context stands in for a missing context. */
	public static void log(final Context context, final String message) {
		showMessage(context != null ? context : appContext, message);
	}

	/** Cancels the timer, if there is one. */
	public static void cancelTimer(final java.util.Timer timer) {
		if (timer != null) {
			timer.cancel();
		}
	}

	/** @return whether the text holds more than white space */
	public static boolean isNotBlank(final String s) {
		return !isBlank(s);
	}

	/** @return whether the text is an http or https URL */
	public static boolean isHttpUrl(final String s) {
		return s != null && (s.startsWith("http://") || s.startsWith("https://"));
	}

	/** The LCR table may be fetched from the default LCR server. */
	public static boolean isLcrFallbackEnabled() {
		return true;
	}

	/** @return the text URL-encoded as UTF-8 */
	public static String urlEncode(final String s) {
		try {
			// Uses form encoding, so "a b&c" gives "a+b%26c". Every Java platform has UTF-8, and a
			// null text throws.
			return java.net.URLEncoder.encode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return s;
		}
	}

	/** @return the MD5 of the password as 32 hex digits */
	public static String encodePassword(final String password) {
		try {
			// A BigInteger with signum 1 reads the digest as a positive number, and %032x pads it
			// back to 32 digits so leading zero bytes are not lost. Any failure, a null password
			// included, returns the empty string.
			final byte[] d = java.security.MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
			return String.format("%032x", new java.math.BigInteger(1, d));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The new SIM card's number is not known yet: forgets the calling number of the old one.
	 */
	public static void clearOldNumber() {
		if (appContext != null) {
			// Stores an empty value rather than removing the key. Without a context nothing is
			// changed.
			SettingsStore.saveValue(appContext, "Calling-Number", "");
		}
	}

	/** Takes the client's name from its resources into MCClient.clientName. */
	public static void detectClientName(final Context context) {
		MCClient.clientName = context.getString(R.string.app_name);
	}

	/** @return whether the list is null or holds no item */
	public static boolean isEmpty(final java.util.List list) {
		return !hasItems(list);
	}
	
	/**
	 * @return the string resource that names the feature command with that id
	 *         ("DTMF_ID_&lt;id&gt;"), 0 if there is none
	 */
	public static int getCommandNameResId(final Integer commandId) {
		// Looks the resource up by name at run time, so command 5 looks for string DTMF_ID_5, and
		// a null id looks for DTMF_ID_null and gives 0. Throws before the context is set.
		return appContext.getResources().getIdentifier("DTMF_ID_" + commandId, "string",
				appContext.getPackageName());
	}

	/** @return whether the features screen may not be opened: the features menu is disabled */
	public static boolean isFeaturesScreenBlocked() {
		return isFeatureMenuDisabled();
	}

	/** Opens the messaging app to write an SMS to the number. */
	public static void sendSms(final Context context, final String number) {
		// FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such as
		// the service.
		context.startActivity(new android.content.Intent(android.content.Intent.ACTION_SENDTO,
				android.net.Uri.fromParts("smsto", number, null)).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Ends the call of the phone network in progress.
	 *
	 * @return whether the phone ended a call
	 */
	public static boolean endCall(final Context context) {
		try {
			// Returns endCall's own answer. A RuntimeException is logged and counted as no call
			// ended.
			return ((android.telecom.TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
		} catch (final RuntimeException e) {
			log("AppUtils", "endCall()", e);
			return false;
		}
	}
	
	/**
	 * The client makes audio calls only.
	 */
	public static boolean isVideoSupported() {
		return false;
	}
	
	/**
	 * No build of the client runs in the restricted mode or with fewer audio channels.
	 */
	public static boolean isRestrictedMode() {
		return false;
	}
	
	public static boolean hasLimitedChannels() {
		return false;
	}
	
	/**
	 * @return whether the first-run configuration was done
	 */
	public static boolean isConfigured() {
		// Throws before the context is set. A missing flag reads as false, so a fresh install
		// counts as not configured.
		return appContext.getSharedPreferences(appContext.getPackageName() + "_preferences", Context.MODE_PRIVATE)
				.getBoolean(SettingsKeys.IS_UPDATED, false);
	}
	
	/**
	 * Marks the first-run configuration as done; the settings not stored yet keep the defaults
	 * that AppSettings gives them.
	 */
	public static void configure() {
		// commit writes synchronously, so isConfigured answers true as soon as this returns.
		appContext.getSharedPreferences(appContext.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
				.putBoolean(SettingsKeys.IS_UPDATED, true).commit();
	}
}
