/*
 * A timer task for subscription expiry: it stops all of the PresenceManager's subscriptions and
 * restarts them only while the manager's started flag is set. Any RuntimeException is logged
 * instead of escaping into the timer thread.
 */
package com.jalreto.mcclient.chat;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.AppLog;

import java.util.TimerTask;

final class SubscriptionExpiryTask extends TimerTask {
	final PresenceManager manager;

	SubscriptionExpiryTask(PresenceManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		try {
			AppLog.logDebug("PresenceManager", "Subscriptions have expired. Start new ones.");
			this.manager.stopAllSubscriptions();
			if (this.manager.started)
				this.manager.startSubscribing2();
		} catch (RuntimeException e) {
			AppUtils.log("PresenceManager", "Exception starting subscription thread: ", e);
			return;
		}
	}
}
