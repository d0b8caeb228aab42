/*
 * Reacts to the result of a WLAN hotspot check by showing notification 17 when the hotspot is
 * protected and cancelling it otherwise. Both paths use the same id, so a cancel removes the one
 * shown earlier. Exceptions are logged, so neither path throws.
 */
package com.jalreto.mcclient.service.ui;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.sip.HotspotCheckListener;

/**
 * Shows or cancels the notification about a protected WLAN hotspot depending
 * on the result of the hotspot check.
 */
public final class HotspotAuthCheckResultListener implements HotspotCheckListener {
    /**
     * Static, so other code can cancel the notification without an instance.
     */
    public static void dismissHotspotNotification() {
        try {
            SipService.getNotifier().cancelNotification(17);
        } catch (Exception e) {
            AppUtils
                    .log(
                            "HotspotAuthenticationCheckResultListener",
                            "Exception when trying to cancel a notification about the protected WLAN hotspot to the user: ",
                            e);
        }
    }

    @Override
    public final void onHotspotCheckResult(boolean protectedHotspot) {
        // Repeated true results call showNotification again with the same id 17.
        if (protectedHotspot) {
            try {
                SipService.getNotifier().showNotification(17);
            } catch (Exception e) {
                AppUtils
                        .log(
                                "HotspotAuthenticationCheckResultListener",
                                "Exception when trying to show a notification about the protected WLAN hotspot to the user: ",
                                e);
            }
        } else {
            dismissHotspotNotification();
        }
    }

}
