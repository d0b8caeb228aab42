/*
 * Runs on a worker thread to switch DND on or off over HTTPS for the feature at one index of the
 * menu's navigator. Id 116 picks the DND-on URL, any other id the DND-off URL.
 */
package com.jalreto.mcclient.gui.features;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.DownloadResult;
import com.jalreto.mcclient.service.HttpRequest;

final class HttpsFeatureTask implements Runnable {

	final FeaturesMenuActivity activity;
	final int featureIndex;

	HttpsFeatureTask(FeaturesMenuActivity featureActivity, int i) {
		this.activity = featureActivity;
		this.featureIndex = i;
	}

	@Override
	public final void run() {
		// Reads the navigator when the thread runs, not when the task was made.
		String tmpString = activity.navigator
				.getFeatureIDFromDTMF(featureIndex) == 116L ? AppUtils
				.getDndOnUrl()
				: AppUtils.getDndOffUrl();
		HttpRequest request = new HttpRequest(tmpString, null, null,
				null, AppSettings.getHttpsSettings());
		DownloadResult result = request.execute();
		boolean httpsFailed = !result.isSuccess();
		// A failed request is only logged; the local DND state is left as it was.
		if (httpsFailed)
			AppLog
					.logError(
							"FeaturesMenuActivity",
							"dnd feature via https failed");
		else {
			String resultMsg = request
					.getResponseMessage();
			AppLog.logDebug("FeaturesMenuActivity",
					": " + result.getStatus()
							+ ", response msg: '"
							+ resultMsg + "'");
			// check the result message
			if (resultMsg
					.equalsIgnoreCase("Enabled ##"))
				AppUtils.setDndEnabled(true);
			else if (resultMsg
					.equalsIgnoreCase("Disabled ##"))
				AppUtils.setDndEnabled(false);
		}
	}
}
