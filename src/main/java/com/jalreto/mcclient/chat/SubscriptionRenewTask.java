/*
 * Timer task armed on expiryTimer by scheduleSubscribe2 and startSubscribeTimer. It clears
 * nextSubscribeTime so that the next schedule call is accepted, and in BSS mode re-subscribes to
 * selfUri through SubscriptionRefresher. Runtime exceptions are logged so that the Timer thread
 * keeps running.
 */
package com.jalreto.mcclient.chat;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.AppLog;

import java.util.TimerTask;

final class SubscriptionRenewTask extends TimerTask
{
    final PresenceManager manager;

    SubscriptionRenewTask(PresenceManager presencemanager)
    {
        super();
        manager = presencemanager;
    }

    @Override
    public final void run()
    {
        try
        {
            AppLog.logDebug("PresenceManager", "Subscriptions have expired. Start new ones.");
            manager.nextSubscribeTime = 0L;
            if (manager.started && manager.usesBss)
            {
                SubscriptionRefresher.getInstance(manager.context).subscribe2(manager.selfUri);
            }
        }
        catch (RuntimeException runtimeexception)
        {
            AppUtils.log("PresenceManager", "Exception starting subscription thread: ", runtimeexception);
        }
    }
}
