/*
 * Downloads the LCR file into the app's storage paths and can schedule that download to repeat.
 * downloadLcr takes its URL from the argument, the stored lcr_download_url setting or a URL built
 * from the LCR server settings. It runs an HttpRequest that saves to lcr.dat and retries once on
 * result code -5. startPeriodicRefresh reads an interval in days and schedules a RefreshTask on a
 * Timer; that task calls downloadLcr(null) and then reloads the LCR table. The Timer and task are
 * static, so every LcrRefresher instance shares one schedule.
 */
package com.jalreto.mcclient.service;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.aastracrypt.RandomString;
import com.jalreto.mcclient.gui.settings.SettingsStore;
import com.jalreto.mcclient.service.ui.NotificationHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is responsible for downloading a new Amc LCR file from the AMC
 * Server
 */
public final class LcrRefresher
{
	private static final String TAG = "LcrRefresher";

	/**
	 * Holds the most recently scheduled task and is replaced on each startPeriodicRefresh.
	 */
	private static TimerTask refreshTask = null;

	/**
	 * URL format to access Amc LCR
	 */
	@Deprecated
	private static final String legacyUrlFormat = "https://%s:%s/cc.cgi?u=%s&pw=%s&a=download_lcr";

	private static Timer timer = null;

	public static DownloadResult downloadLcr(String urlStringParam)
	{
		DownloadResult result = null;

		// A random string is sent with the request on every path except the built default URL,
		// which sets it to null.
		String password_str = RandomString.randomString();

		String downloadUrl = null;
		// The argument is used only if it is non-blank and an HTTP URL; otherwise the stored
		// setting takes precedence over the built default.
		if ((AppUtils.isNotBlank(urlStringParam))
				&& (AppUtils.isHttpUrl(urlStringParam)))
			downloadUrl = urlStringParam;
		else
		{
			if (AppUtils.isNotBlank(SettingsStore.getString(
					AppUtils.getContext(), "LcrSettings", "lcr_download_url")))
			{
				downloadUrl = SettingsStore.getString(AppUtils.getContext(),
						"LcrSettings", "lcr_download_url");
			} else if (!AppUtils.isLcrFallbackEnabled()
					|| AppSettings.isDefaultServerDisabled())
			{
				// don't use any URL, so nothing will happen automatically
			} else
			{
				downloadUrl = buildDefaultUrl();

				password_str = null;
			}
		}

		if (!AppUtils.isBlank(downloadUrl))
		{
			HttpRequest httpDownload = new HttpRequest(downloadUrl,
					AppSettings.getUsername(), AppSettings.getPassword(),
					password_str, AppSettings.getStoragePaths());
			httpDownload.initialize();
			httpDownload.setFileName(getLcrFileName());
			result = httpDownload.execute();

			// A -5 result gets exactly one reset and retry, and the retry's result is returned
			// whatever its code.
			if (result.getCode() == -5)
			{
				// reset the request and try once more
				httpDownload.reset();
				httpDownload.retry();
				result = httpDownload.execute();
			}
			AppLog.logDebug(TAG, "the success is: " + result.getMessage());
		} else
		{
			// When no URL is chosen, no request is made and a result with code -4 is returned.
			result = new DownloadResult(-4);
		}

		return result;
	}

	/**
	 * Builds the URL string needed to download the Amc LCR
	 * @return the URL string
	 */
	@Deprecated
	private static String buildLegacyUrl()
	{
		String userName = null, password = null, ipAddr = null, ipPort = null;
		try
		{
			userName = AppSettings.getUsername();
			password = AppSettings.getPassword();
			ipAddr = AppSettings.getServerHost();
			ipPort = AppSettings.getServerPort();
		} catch (Exception e)
		{
			AppUtils.log(TAG, e);
		}
		return String.format(legacyUrlFormat, ipAddr, ipPort, userName,
				AppUtils.encodePassword(password));
	}

	/**
	 * Builds the default URL string needed to download the Amc LCR
	 * @return the URL string
	 */
	private static String buildDefaultUrl()
	{
		String calling = null;
		String urlString = null;
		String lcrServerHost = null;
		String lcrServerPort = null;
		NotificationHelper notificationHandler = new NotificationHelper(
				SipService.getContext());
		try
		{
			lcrServerHost = AppSettings.getLcrServerHost();
			// A blank host or calling number stops the build after a notification and returns
			// null, which leaves downloadLcr with no URL.
			if (AppUtils.isBlank(lcrServerHost))
			{
				String msg = "Cannot do LCR download, no LCR Server Host specified";
				notificationHandler.showMessage(msg);
				return urlString;
			}
			lcrServerPort = AppSettings.getLcrServerPort();
			// A blank port only raises a notification, and the URL is then built without a port.
			if(AppUtils.isBlank(lcrServerPort))
			{
				notificationHandler.showMessage("no LCR Server Port specified");
			}
			calling = AppSettings.getCallingNumber();
			if (AppUtils.isBlank(calling))
			{
				String msg = "Cannot do LCR download, no Calling Number found in settings";
				notificationHandler.showMessage(msg);
				return urlString;
			}
		} catch (Exception e)
		{
			AppLog.logException(e);
			return urlString;
		}
		StringBuffer outBuff = new StringBuffer();
		outBuff.append("https://");
		outBuff.append(lcrServerHost);
		if (!AppUtils.isBlank(lcrServerPort)) {
			outBuff.append(":");
			outBuff.append(lcrServerPort);
		}
		outBuff.append("/");
		outBuff.append("amc");
		outBuff.append("/");
		outBuff.append("lcr?");
		outBuff.append("calling=");
		outBuff.append(AppUtils.urlEncode(calling));
		urlString = outBuff.toString();
		return urlString;
	}

	/**
	 * @return the name of the lcr fie where it will be saved on the device
	 */
	private static String getLcrFileName()
	{
		return "lcr.dat";
	}

	/**
	 * Cancels the timer for the LCR scheduler
	 */
	private static void cancelTimer()
	{
		if (refreshTask != null)
		{
			refreshTask.cancel();
		}
		AppUtils.cancelTimer(timer);
	}

	/**
	 * cancels the current timer, then restarts it.
	 */
	public final void startPeriodicRefresh()
	{
		AppLog.logDebug(TAG, "@startPeriodicRefresh");
		long downloadIntervalMS = 0;
		try
		{
			// A value that cannot be parsed is logged and leaves the interval at 0, which means no
			// timer is added.
			downloadIntervalMS = Integer.parseInt(AppSettings
					.getLcrIntervalDays());
		} catch (Exception ex)
		{
			AppLog.logException(ex);
		}
		if (downloadIntervalMS <= 0)
		{
			AppLog
					.logDebug(TAG,
							"LCR Download Interval is 0, not adding LCR download timer");
		} else
		{
			// Converts days to milliseconds: 7 days gives 7 × 86 400 000 = 604 800 000 ms, which
			// is used as both the first delay and the period.
			downloadIntervalMS *= 24l * 60l * 60l * 1000l;

			refreshTask = new RefreshTask(LcrRefresher.this);
			if (downloadIntervalMS > 0)
			{
				// Any previous timer is cancelled before the new one is made, so only one schedule
				// runs at a time.
				AppUtils.cancelTimer(timer);
				timer = new Timer();
				timer.schedule(refreshTask, downloadIntervalMS,
						downloadIntervalMS);
			} else
			{
				String error = "AcmeLcrRefresher not starting periodic refresh, invalid downloadIntervalMS: "
						+ downloadIntervalMS;
				AppLog.logDebug(TAG, error);
			}
		}
	}
}
