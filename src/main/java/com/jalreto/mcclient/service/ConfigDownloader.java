/*
 * Resolves the URL and fetches the file with the stored user name, password and certificate-check
 * setting. It retries once when the server cannot be reached, checks for the feature list header
 * and writes the text to a file in the app's root directory.
 */
package com.jalreto.mcclient.service;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.nordemex.nfonclient.gui.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads the feature file of the features menu and keeps it as the downloaded feature file,
 * which FeatureManager.initFeatures prefers to the default one.
 */
public final class ConfigDownloader {

	/** Line that starts the feature list of a feature file. */
	private static final String LIST_HEADER = "# DTMFLIST";

	/**
	 * @param url the URL of the feature file; null for the one in the setting named by settingKey
	 * @param settingKey the client setting holding the URL; null for "Feature-Url"
	 * @return the result; -2 if the answer holds no feature list
	 */
	public DownloadResult download(String url, final String settingKey) {
		// An empty url falls back to the setting, and when that is empty too the result is -4.
		if (AppUtils.isEmpty(url)) {
			url = AppSettings.getSetting(settingKey == null ? "Feature-Url" : settingKey);
		}
		if (AppUtils.isEmpty(url)) {
			return new DownloadResult(-4);
		}
		final HttpRequest request = new HttpRequest(url, AppSettings.getUsername(), AppSettings.getPassword(),
				null, AppSettings.isCertificateCheckEnabled());
		DownloadResult result = request.execute();
		// -5 means the server could not be reached. After reset and retry, the second result
		// stands whatever its code.
		if (result.getCode() == -5) {
			request.reset();
			request.retry();
			result = request.execute();
		}
		if (!result.isSuccessful()) {
			return result;
		}
		final String content = request.getContent();
		// An answer without the header line is rejected with -2, and nothing is written.
		if (content.indexOf(LIST_HEADER) < 0) {
			return new DownloadResult(-2, "no feature list");
		}
		final String name = AppUtils.getRootDirectory(AppUtils.getAppContext())
				+ AppUtils.getAppContext().getString(R.string.alternative_dtmf_config_file_name);
		try {
			final OutputStream out = new FileOutputStream(name);
			// initFeatures drops a last line without a line break
			out.write((content + "\n").getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			return new DownloadResult(-3, "cannot store " + name);
		}
		return result;
	}
}
