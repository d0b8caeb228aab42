package com.jalreto.mcclient.chat;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;

import java.util.TimerTask;

/**
 * One-shot timer task that restarts the refresher thread only while registered.
 */
final class RefreshTask extends TimerTask {

    final SubscriptionRefresher owner;

    RefreshTask(SubscriptionRefresher self) {
        super();

        owner = self;
    }

    @Override
    public final void run() {
        try {
            SipService.getInstance();
            // isRegistered is called statically here; the getInstance result above is discarded.
            if(SipService.isRegistered()) {
                // Reuses the owner's current presenceId, which is null once stopIfRunning has run.
                owner.startIfNotRunning(owner.presenceId);
            }
            else{
                AppLog.logWarning("FmcSubscriptionRefresher",
                        "Could NOT start SUBSCRIPTIONS, because we are not registered!");
            }
        }
        catch(RuntimeException e) {
            AppUtils.log("FmcSubscriptionRefresher",
                    "Exception starting subscription thread: ", e);
        }
    }
}
