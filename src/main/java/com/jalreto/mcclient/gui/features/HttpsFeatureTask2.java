/*
 * Switches do-not-disturb over HTTPS on a worker thread started by FeaturesMenuFragment: id 0x74
 * requests the activate URL, any other id the deactivate URL. A successful reply whose body is
 * "Enabled ##" or "Disabled ##" sets the DND state through AppUtils; any other body changes
 * nothing, and a failed request is only logged.
 */
package com.jalreto.mcclient.gui.features;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.service.DownloadResult;
import com.jalreto.mcclient.service.HttpRequest;

final class HttpsFeatureTask2 implements Runnable {

    final FeaturesMenuFragment owner;
    final long featureId;

    HttpsFeatureTask2(FeaturesMenuFragment owner, long featureId) {
        this.owner = owner;
        this.featureId = featureId;
    }

    @Override
    public final void run() {
        String featureUrl;
        if (featureId == 0x74) {
            featureUrl = AppUtils.getDndActivateUrl();
        } else {
            featureUrl = AppUtils.getDndDeactivateUrl();
        }

        HttpRequest httpGet = new HttpRequest(featureUrl, null, null, null, AppSettings.getHttpClientConfig());
        DownloadResult result = httpGet.execute();
        if (result.isSuccess()) {
            String responseMsg = httpGet.getResponse();
            com.jalreto.mcclient.service.AppLog.logDebug("FeaturesMenuFragment", ": " + result.getStatus() + ", response msg: '" + responseMsg + "'");
            // Matched whole with case ignored; extra characters such as surrounding whitespace
            // make neither branch apply.
            if (responseMsg.equalsIgnoreCase("Enabled ##")) {
                AppUtils.setDndEnabled(true);
            } else if (responseMsg.equalsIgnoreCase("Disabled ##")) {
                AppUtils.setDndEnabled(false);
            }
        } else {
            com.jalreto.mcclient.service.AppLog.logError("FeaturesMenuFragment", "dnd feature via https failed");
        }
    }
}
