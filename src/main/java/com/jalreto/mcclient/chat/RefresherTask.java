/*
 * Runnable that sends one round of presence subscriptions for SubscriptionRefresher. It first
 * publishes the own state, then sends a subscribe for each address from getSubscriptionUris,
 * pausing between sends. The round goes on only while the refresher's running flag stays set and
 * the thread is not interrupted, and it blocks on waitLock while waiting is set. If the stack is
 * not ready, the round is rescheduled instead.
 */
package com.jalreto.mcclient.chat;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.sip.RegStateMachine;
import com.jalreto.mcclient.sip.SipRequest;
import com.jalreto.mcclient.sip.SipStack;

import java.util.Collection;
import java.util.Iterator;

final class RefresherTask
	implements Runnable
{
	@Override
	public final void run()
	{
		try
		{
			AppLog.logDebug("FmcSubscriptionRefresher", (new StringBuilder()).append("FmcSubscriptionRefresher.run() - mShouldRun: ").append(refresher.running).toString());
			// Returns before active is set, so lastRefreshTime is not updated on this path.
			if (SubscriptionRefresher.recentlyRefreshed())
			{
				return;
			}
			refresher.active = true;
			SipStack sipstack = SipService.getInstance().sipStack;
			if (!SubscriptionRefresher.canRefresh(sipstack))
			{
				// When canRefresh rejects the stack, the round is rescheduled with 0 and this run
				// ends.
				refresher.scheduleRefresh(0);
				return;
			}
			if (sipstack.isStopped())
			{
				AppLog.logDebug("FmcSubscriptionRefresher", "sip stack not running, re-schedule for later");
				// A stopped stack reschedules the round with 3000 instead of sending.
				refresher.scheduleRefresh(3000);
				return;
			}
			PresenceManager presencemanager = PresenceManager.getInstance(refresher.context);
			try
			{
				// The chosen state, 0 published as 1; a failed publish is only logged so the
				// subscriptions still go out.
				SipService.getInstance().chatController.setPresence(presencemanager.presenceState != 0 ? presencemanager.presenceState : 1, refresher.presenceId);
			}
			catch (Exception exception)
			{
				AppUtils.log("FmcSubscriptionRefresher", "subscribe_crash: ", exception);
			}
			RegStateMachine regStateMachine = SipService.getInstance().regStateMachine;
			// One SipRequest is shared by every subscribe in this round.
			SipRequest siprequest = new SipRequest(false);
			Collection collection = presencemanager.getSubscriptionUris();
			if (collection != null && !collection.isEmpty())
			{
				Iterator iterator = collection.iterator();
				// running and the interrupt flag are checked before every address, so stopping the
				// refresher ends the round between sends.
				while (refresher.running && iterator.hasNext() && !Thread.interrupted())
				{
					try
					{
						// While waiting is set, the loop parks on waitLock and checks waiting
						// again after each wake-up.
						while (SubscriptionRefresher.waiting && !Thread.interrupted())
						{
							synchronized (SubscriptionRefresher.waitLock)
							{
								try
								{
									SubscriptionRefresher.waitLock.wait();
									AppUtils.log("FmcSubscriptionRefresher", "waking up...", LogLevel.DEBUG);
								}
								catch (InterruptedException interruptedexception)
								{
									// An interrupt during the wait surfaces as a RuntimeException,
									// which the per-address catch below logs.
									throw new RuntimeException(interruptedexception);
								}
							}
						}

						// The delay mode is recomputed before each send, and the sleep after the
						// send uses its delay; an interrupted sleep is ignored.
						refresher.updateDelayMode();
						String s = (String)iterator.next();
						sipstack.sendSubscribe(regStateMachine, siprequest, s);
						AppLog.logDebug("FmcSubscriptionRefresher", (new StringBuilder()).append("Sent subscription for ").append(s).toString());
						try
						{
							Thread.sleep(refresher.getDelayMillis());
						}
						catch (Exception exception1) { }
					}
					catch (Exception exception2)
					{
						AppUtils.log("FmcSubscriptionRefresher", "Exception in FmcSubscriptionRefresher run body while loop, exiting thread: ", exception2);
					}
				}

			} else
			{
				AppLog.logInfo("FmcSubscriptionRefresher", "FmcSubscriptionRefresher.run() - no presence ids to subscribe to");
			}
		}
		catch (Exception exception3)
		{
			AppUtils.log("FmcSubscriptionRefresher", "Exception in FmcSubscriptionRefresher, outside of while loop, exiting thread: ", exception3);
		}
		// Reached after the loop or after an outer exception, so the round's end time is stamped
		// whether it finished or failed.
		SubscriptionRefresher.lastRefreshTime = System.currentTimeMillis();
		refresher.active = false;
		AppLog.logDebug("FmcSubscriptionRefresher", "Finished sending out presence subscription requests");
	}

	RefresherTask(SubscriptionRefresher subscriptionrefresher)
	{
		refresher = subscriptionrefresher;
	}

	final SubscriptionRefresher refresher;
}
