package com.jalreto.mcclient.chat;

import java.util.TimerTask;

/**
 * Timer task that retries subscribe2 once for the given presence id.
 */
final class SubscribeRetryTask extends TimerTask {

    final String presenceId;

    final SubscriptionRefresher refresher;

    SubscribeRetryTask(SubscriptionRefresher refresher, String presenceId) {
        super();
        this.refresher = refresher;
        this.presenceId = presenceId;
    }

    @Override
    public final void run() {
        // subscribe2 does nothing for an invalid id, so the retry chain ends there.
        refresher.subscribe2(presenceId);
    }
}
