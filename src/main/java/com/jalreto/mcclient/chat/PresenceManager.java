/*
 * Tracks the user's own presence state and the states of their contacts, as one process-wide
 * instance built on first getInstance. The instance is fed by SipService status codes through
 * onError and by static entry points for received states and publish responses. startup2 waits for
 * a running SipService and a registration, then hands the subscription rounds to
 * SubscriptionRefresher. While unregistered, publish and subscribe requests are held in pending
 * flags and replayed once registration returns. Contact states live in two stores filled by
 * onContactsReady: a map keyed by contact id and a list with one entry per IM address. Listeners
 * are static and are called on whichever thread delivers the event.
 */
package com.jalreto.mcclient.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.IBinder;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipListener;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.signal.CallHistory;
import com.jalreto.mcclient.sip.PresenceInfo;
import com.jalreto.mcclient.sip.RegStateMachine;
import com.jalreto.mcclient.sip.SipStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

@SuppressLint("UseSparseArrays")
public final class PresenceManager
	implements SipListener
{

	/**
	 * Reads the presence settings once, and restart2 repeats the same reads. In BSS mode the
	 * starting state is forced to 1; otherwise the stored state is used, with 0 replaced by 1. The
	 * URI is built as user name + "@" + domain even when the user name is empty, but an empty name
	 * then turns presence off.
	 */
	private PresenceManager(Context context1)
	{
		started = false;
		registered = false;
		nextSubscribeTime = 0L;
		presenceState = 0;
		restartTimer = null;
		AppLog.logInfo("PresenceManager", "ctor()");
		// A null context falls back to the app context for this.context, which the settings reads
		// below also use.
		if (context1 == null)
		{
			context = AppUtils.getAppContext();
		} else
		{
			context = context1;
		}
		enabled = AppSettings.isPresenceEnabled(context);
		if (enabled)
		{
			usesBss = AppSettings.isBssEnabled(context);
			if (usesBss)
			{
				bssId = AppSettings.getBssId(context);
				presenceState = 1;
			} else
			{
				bssId = null;
				presenceState = AppSettings.getPresenceState(context);
				if (presenceState == 0)
				{
					presenceState = 1;
				}
			}
			String s = AppSettings.getUserName(context);
			StringBuilder stringbuilder = (new StringBuilder()).append(s).append("@");
			String s1 = AppSettings.getDomain();
			selfUri = stringbuilder.append(s1).toString();
			if (AppUtils.isEmpty(s))
			{
				enabled = false;
				AppLog.logDebug("PresenceManager", "presence is disabled");
			} else
			{
				AppLog.logDebug("PresenceManager", (new StringBuilder()).append("presence is enabled - uses BSS? ").append(usesBss).toString());
			}
		} else
		{
			usesBss = false;
			bssId = null;
			selfUri = null;
			AppLog.logDebug("PresenceManager", "presence is disabled");
		}
	}

	// Returns whichever state ranks higher; on a tie the second one wins.
	private static int pickState(int i, int j)
	{
		// Ranks from highest to lowest: 3, 1, 2, 4, 5, then 0 and any unknown value. For example,
		// pickState(1, 3) compares ranks 4 and 5 and returns 3, while pickState(4, 4) is a tie and
		// returns the second argument.
		int rank1;
		switch (i)
		{
		case 0:
			rank1 = 0;
			break;

		case 1:
			rank1 = 4;
			break;

		case 2:
			rank1 = 3;
			break;

		case 3:
			rank1 = 5;
			break;

		case 4:
			rank1 = 2;
			break;

		case 5:
			rank1 = 1;
			break;

		default:
			rank1 = 0;
			break;
		}
		// State 0 needs no case here, because the default leaves rank2 at 0, the same rank that 0
		// gets on the first side.
		int rank2 = 0;
		switch (j)
		{
		case 1:
			rank2 = 4;
			break;

		case 2:
			rank2 = 3;
			break;

		case 3:
			rank2 = 5;
			break;

		case 4:
			rank2 = 2;
			break;

		case 5:
			rank2 = 1;
			break;

		default:
			break;
		}
		return rank1 <= rank2 ? j : i;
	}

	/**
	 * Builds the instance lazily. The context only matters on the first call, or the first call
	 * after release(); later calls ignore it. The method is synchronized, so concurrent first
	 * calls still produce a single instance.
	 */
	public static final synchronized PresenceManager getInstance(Context context1)
	{

		if (instance == null)
		{
			instance = new PresenceManager(context1);
		}
		return instance;
	}

	/**
	 * Static form of startSubscribeTimer that first halves i, which is in seconds: 0 and 1 are
	 * ignored, and 600 arms a timer for 300 s. flag true arms expiryTimer with
	 * SubscriptionRenewTask; flag false arms subscribeTimer with SubscriptionExpiryTask. The old
	 * timer is cancelled before the new one is created.
	 */
	public static void scheduleSubscribe2(int i, boolean flag)
	{
		if (instance != null && i > 1)
		{
			PresenceManager presencemanager = instance;
			i /= 2;
			if (presencemanager.started)
			{
				long l = System.currentTimeMillis() + (long)i * 1000L;
				// A new deadline is taken only if no deadline is pending (0) or it is earlier than
				// the pending one. With a renewal due in 200 s, a call with i = 600 (300 s) is
				// dropped.
				if (presencemanager.nextSubscribeTime == 0L || l < presencemanager.nextSubscribeTime)
				{
					AppLog.logDebug("PresenceManager", (new StringBuilder()).append("scheduleSubscribe(").append(i).append(")").toString());
					presencemanager.nextSubscribeTime = l;
					if (flag)
					{
						if (presencemanager.expiryTimer != null)
						{
							presencemanager.expiryTimer.cancel();
						}
						presencemanager.expiryTimer = new Timer();
						presencemanager.expiryTimer.schedule(new SubscriptionRenewTask(presencemanager), i * 1000);
					} else
					{
						if (presencemanager.subscribeTimer != null)
						{
							presencemanager.subscribeTimer.cancel();
						}
						presencemanager.subscribeTimer = new Timer();
						presencemanager.subscribeTimer.schedule(new SubscriptionExpiryTask(presencemanager), i * 1000);
					}
				}
			}
		}
	}

	/**
	 * The list is static, shared across instances and kept across release(). A callback that is
	 * already present is not added twice. The list is a plain ArrayList and this method takes no
	 * lock.
	 */
	public static void addListener(PresenceCallback presencecallback)
	{
		if (listeners == null)
		{
			listeners = new ArrayList(3);
		}
		if (!listeners.contains(presencecallback))
		{
			listeners.add(presencecallback);
		}
	}

	/**
	 * Static entry that runs the same steps as handlePresenceState on the instance. Nothing
	 * happens for an empty user or before getInstance has been called.
	 */
	public static void onPresenceStateReceived2(String s, int i)
	{
		if (AppUtils.isNotEmpty(s) && instance != null)
		{
			PresenceManager presencemanager = instance;
			AppLog.logInfo("PresenceManager", (new StringBuilder()).append("onPresenceStateReceived() - user='").append(s).append("', state=").append(i).toString());
			if (AppUtils.isNotEmpty(presencemanager.selfUri) && presencemanager.selfUri.equals(s))
			{
				presencemanager.presenceState = i;
				if (presencemanager.usesBss)
				{
					if (!presencemanager.subscribing)
					{
						synchronized (presencemanager)
						{
							presencemanager.presenceState = 1;
							presencemanager.subscribing = true;
							presencemanager.startSubscribing2();
						}
					} else
					{
						presencemanager.publishState = i;
					}
					if (AppUtils.isNotEmpty(presencemanager.bssId))
					{
						presencemanager.updateContactState(presencemanager.bssId, i);
					}
				}
				notifyStateChanged(i);
			} else
			{
				presencemanager.updateContactState(s, i);
				notifyUserChanged(s);
			}
		}
	}

	/**
	 * Static entry that runs the same steps as handlePublishResponse on the instance. Nothing
	 * happens before getInstance has been called.
	 */
	public static void onPublishResponseReceived2(boolean flag, int i)
	{
		if (instance != null)
		{
			PresenceManager presencemanager = instance;
			AppLog.logDebug("PresenceManager", (new StringBuilder()).append("onPublishResponseReceived(").append(flag).append(", ").append(i).append(")").toString());
			if (i == -1)
			{
				// stateLock pairs this write with the read in restart2, which starts up at once,
				// without its 10 s wait, when publishState is -1.
				synchronized (stateLock)
				{
					presencemanager.publishState = -1;
				}
			} else
			if (flag)
			{
				if (!presencemanager.usesBss)
				{
					presencemanager.publishState = i;
					if (listeners != null && !listeners.isEmpty())
					{
						PresenceCallback presencecallback;
						for (java.util.Iterator iterator = listeners.iterator(); iterator.hasNext(); presencecallback.onStateChanged(presencemanager.publishState))
						{
							presencecallback = (PresenceCallback)iterator.next();
						}

					}
				}
			} else
			{
				presencemanager.presenceState = presencemanager.publishState;
				if (listeners != null && !listeners.isEmpty())
				{
					PresenceCallback presencecallback1;
					for (java.util.Iterator iterator1 = listeners.iterator(); iterator1.hasNext(); presencecallback1.onStateChanged(presencemanager.publishState))
					{
						presencecallback1 = (PresenceCallback)iterator1.next();
					}

				}
			}
		}
	}

	/**
	 * Rebuilds contactStates as a new map from contact id to a key holding that contact's IM id,
	 * and reports whether any address needs a new subscription. On the first fill, every contact
	 * with an IM id gets a fresh key and true is returned. Later fills carry over a key whose
	 * address is unchanged, together with its stored state; a new or changed address gets a fresh
	 * key and makes the result true. Contacts without an IM id, and contacts no longer in the
	 * list, drop out without changing the result. A null or empty list leaves the map unchanged
	 * and returns false. In every case contactsReady becomes true, which startSubscribing2
	 * requires.
	 */
	private boolean updateContactStates(List list)
	{
		boolean flag;
		if (list != null && !list.isEmpty())
		{
			HashMap hashmap = new HashMap(list.size());
			if (contactStates == null || contactStates.isEmpty())
			{
				java.util.Iterator iterator1 = list.iterator();
				while (iterator1.hasNext())
				{
					Contact contact1 = (Contact)iterator1.next();
					if (contact1.getImId() != null)
					{
						hashmap.put(Long.valueOf(contact1.getContactId()), new SubscriptionKey(contact1.getImId(), contact1.getContactId()));
					}
				}

				flag = true;
			} else
			{
				java.util.Iterator iterator = list.iterator();
				flag = false;
				while (iterator.hasNext()) 
				{
					Contact contact = (Contact)iterator.next();
					SubscriptionKey subscriptionkey = (SubscriptionKey)contactStates.get(Long.valueOf(contact.getContactId()));
					if (subscriptionkey != null && subscriptionkey.getKey().equals(contact.getImId()))
					{
						hashmap.put(Long.valueOf(contact.getContactId()), subscriptionkey);
					} else
					if (contact.getImId() != null)
					{
						hashmap.put(Long.valueOf(contact.getContactId()), new SubscriptionKey(contact.getImId(), contact.getContactId()));
						flag = true;
					}
				}
			}
			contactStates = hashmap;
			contactsReady = true;
		} else
		{
			contactsReady = true;
			flag = false;
		}
		return flag;
	}

	/**
	 * Follows the same earliest-deadline rule and timer choice as scheduleSubscribe2, but uses i
	 * seconds as given instead of halving it.
	 */
	private void startSubscribeTimer(int i, boolean flag)
	{
		if (started)
		{
			long l = System.currentTimeMillis() + (long)i * 1000L;
			if (nextSubscribeTime == 0L || l < nextSubscribeTime)
			{
				AppLog.logDebug("PresenceManager", (new StringBuilder()).append("scheduleSubscribe(").append(i).append(")").toString());
				nextSubscribeTime = l;
				if (flag)
				{
					if (expiryTimer != null)
					{
						expiryTimer.cancel();
					}
					expiryTimer = new Timer();
					expiryTimer.schedule(new SubscriptionRenewTask(this), i * 1000);
				} else
				{
					if (subscribeTimer != null)
					{
						subscribeTimer.cancel();
					}
					subscribeTimer = new Timer();
					subscribeTimer.schedule(new SubscriptionExpiryTask(this), i * 1000);
				}
			}
		}
	}

	public static void removeListener(PresenceCallback presencecallback)
	{
		if (listeners != null && !listeners.isEmpty())
		{
			listeners.remove(presencecallback);
		}
	}

	/**
	 * Sets the address used for publishes and for refresher subscriptions. startup2 overwrites it
	 * with selfUri, and release() clears it.
	 */
	public static void setOwnUri(String s)
	{
		ownUri = s;
	}

	/**
	 * Stores state i through setVersion on every key in both stores whose address equals s;
	 * getContactState reads the value back through getVersion. When several contacts share an
	 * address, all of their entries are updated. An unknown address changes nothing.
	 */
	private void updateContactState(String s, int i)
	{
		if (contactStates != null && !contactStates.isEmpty())
		{
			java.util.Iterator iterator = contactStates.values().iterator();
			do
			{
				if (!iterator.hasNext())
				{
					break;
				}
				SubscriptionKey subscriptionkey = (SubscriptionKey)iterator.next();
				if (subscriptionkey.getKey().equals(s))
				{
					subscriptionkey.setVersion(i);
				}
			} while (true);
		}
		if (contactStateList != null && !contactStateList.isEmpty())
		{
			java.util.Iterator iterator1 = contactStateList.iterator();
			do
			{
				if (!iterator1.hasNext())
				{
					break;
				}
				SubscriptionKey subscriptionkey1 = (SubscriptionKey)iterator1.next();
				if (subscriptionkey1.getKey().equals(s))
				{
					subscriptionkey1.setVersion(i);
				}
			} while (true);
		}
	}

	/**
	 * A value of -1 sets publishState to -1 under stateLock. A success (flag true) records i as
	 * the published state and notifies listeners, except in BSS mode, where the own state comes
	 * from received states instead. A failure copies the last published state back into
	 * presenceState and reports that state to listeners, so the chosen state reverts.
	 */
	private void handlePublishResponse(boolean flag, int i)
	{
		AppLog.logDebug("PresenceManager", (new StringBuilder()).append("onPublishResponseReceived(").append(flag).append(", ").append(i).append(")").toString());
		if (i == -1)
		{
			synchronized (stateLock)
			{
				publishState = -1;
			}
		} else
		if (flag)
		{
			if (!usesBss)
			{
				publishState = i;
				if (listeners != null && !listeners.isEmpty())
				{
					PresenceCallback presencecallback;
					for (java.util.Iterator iterator = listeners.iterator(); iterator.hasNext(); presencecallback.onStateChanged(publishState))
					{
						presencecallback = (PresenceCallback)iterator.next();
					}

				}
			}
		} else
		{
			presenceState = publishState;
			if (listeners != null && !listeners.isEmpty())
			{
				PresenceCallback presencecallback1;
				for (java.util.Iterator iterator1 = listeners.iterator(); iterator1.hasNext(); presencecallback1.onStateChanged(publishState))
				{
					presencecallback1 = (PresenceCallback)iterator1.next();
				}

			}
		}
	}

	/**
	 * Rebuilds contactStateList with one key per non-empty IM address in each contact's vCard, so
	 * a contact with two addresses yields two entries with the same contact id. The first fill
	 * returns true. Later fills reuse an entry that indexOf finds in the old list, keeping its
	 * state, and any entry not found makes the result true. A null or empty list keeps the old
	 * list and returns false. Unlike updateContactStates, this method does not set contactsReady.
	 */
	private boolean updateContactList(List list)
	{
		boolean flag = false;
		if (list != null && !list.isEmpty())
		{
			ArrayList arraylist = new ArrayList(list.size());
			if (contactStateList == null || contactStateList.isEmpty())
			{
				java.util.Iterator iterator1 = list.iterator();
				do
				{
					if (!iterator1.hasNext())
					{
						break;
					}
					Contact contact1 = (Contact)iterator1.next();
					java.util.Iterator iterator2 = contact1.getVCard().getImAddresses().iterator();
					while (iterator2.hasNext()) 
					{
						String s = (String)iterator2.next();
						if (AppUtils.isNotEmpty(s))
						{
							arraylist.add(new SubscriptionKey(s, contact1.getContactId()));
						}
					}
				} while (true);
				flag = true;
			} else
			{
				java.util.Iterator iterator = list.iterator();
				do
				{
					if (!iterator.hasNext())
					{
						break;
					}
					Contact contact = (Contact)iterator.next();
					java.util.Iterator iterator3 = contact.getVCard().getImAddresses().iterator();
					while (iterator3.hasNext()) 
					{
						String s1 = (String)iterator3.next();
						if (AppUtils.isNotEmpty(s1))
						{
							SubscriptionKey subscriptionkey = new SubscriptionKey(s1, contact.getContactId());
							int i = contactStateList.indexOf(subscriptionkey);
							if (i != -1)
							{
								arraylist.add(contactStateList.get(i));
							} else
							{
								arraylist.add(subscriptionkey);
								flag = true;
							}
						}
					}
				} while (true);
			}
			contactStateList = arraylist;
		}
		return flag;
	}

	/**
	 * Drops the instance so that the next getInstance reads the settings afresh. A started manager
	 * is shut down fully and the refresher instance is reset. Otherwise only the SipService
	 * listener and any pending restart are removed. ownUri is cleared in both cases, and listeners
	 * remain registered.
	 */
	public static final synchronized void release()
	{
		if (instance != null && instance.started)
		{
			instance.shutdown2();
			SubscriptionRefresher.resetInstance();
		} else
		if (instance != null)
		{
			SipService.removeListener(instance);
			if (instance.restartTimer != null)
			{
				instance.restartTimer.cancel();
				instance.restartTimer = null;
			}
		}
		ownUri = null;
		instance = null;
	}

	/**
	 * Re-publishes after half the given number of seconds; for example, 3600 schedules
	 * PublishRefreshTask in 1800 s, and 0 or 1 are ignored. Unlike the subscribe timers, every
	 * call replaces the pending publish timer, whether the new time is earlier or not.
	 */
	public static void schedulePublish(int i)
	{
		if (instance != null && i > 1)
		{
			PresenceManager presencemanager = instance;
			i /= 2;
			if (presencemanager.started)
			{
				AppLog.logDebug("PresenceManager", (new StringBuilder()).append("scheduldePublish(").append(i).append(")").toString());
				if (presencemanager.publishTimer != null)
				{
					presencemanager.publishTimer.cancel();
				}
				presencemanager.publishTimer = new Timer();
				presencemanager.publishTimer.schedule(new PublishRefreshTask(presencemanager), i * 1000);
			}
		}
	}

	/**
	 * onError passes null here when registration is gained or lost, since the change is not tied
	 * to one user.
	 */
	private static void notifyUserChanged(String s)
	{
		if (listeners != null && !listeners.isEmpty())
		{
			PresenceCallback presencecallback;
			for (java.util.Iterator iterator = listeners.iterator(); iterator.hasNext(); presencecallback.onMessage(s))
			{
				presencecallback = (PresenceCallback)iterator.next();
			}

		}
	}

	/**
	 * A state for selfUri updates presenceState and is reported to listeners. Any other address
	 * updates the matching contact entries and is reported as a user change. In BSS mode the first
	 * own state only starts subscribing: presenceState is reset to 1, and subscribing is set first
	 * because startSubscribing2 refuses BSS mode until it is true. Later own states are stored as
	 * publishState and copied to the entries for bssId.
	 */
	private void handlePresenceState(String s, int i)
	{
		AppLog.logInfo("PresenceManager", (new StringBuilder()).append("onPresenceStateReceived() - user='").append(s).append("', state=").append(i).toString());
		if (AppUtils.isNotEmpty(selfUri) && selfUri.equals(s))
		{
			presenceState = i;
			if (usesBss)
			{
				if (!subscribing)
				{
					// Holding the instance lock keeps setPresenceState2, which is synchronized on
					// the same object, from running between these three steps.
					synchronized (this)
					{
						presenceState = 1;
						subscribing = true;
						startSubscribing2();
					}
				} else
				{
					publishState = i;
				}
				if (AppUtils.isNotEmpty(bssId))
				{
					updateContactState(bssId, i);
				}
			}
			notifyStateChanged(i);
		} else
		{
			updateContactState(s, i);
			notifyUserChanged(s);
		}
	}

	/**
	 * Same as schedulePublish but without halving: the publish is refreshed after i seconds, only
	 * while started.
	 */
	private void startPublishTimer(int i)
	{
		if (started)
		{
			AppLog.logDebug("PresenceManager", (new StringBuilder()).append("scheduldePublish(").append(i).append(")").toString());
			if (publishTimer != null)
			{
				publishTimer.cancel();
			}
			publishTimer = new Timer();
			publishTimer.schedule(new PublishRefreshTask(this), i * 1000);
		}
	}

	private static void notifyStateChanged(int i)
	{
		if (listeners != null && !listeners.isEmpty())
		{
			PresenceCallback presencecallback;
			for (java.util.Iterator iterator = listeners.iterator(); iterator.hasNext(); presencecallback.onStateChanged(i))
			{
				presencecallback = (PresenceCallback)iterator.next();
			}

		}
	}

	public static void stopAllSubscriptions()
	{
		if (instance != null)
		{
			instance.stopSubscribing2();
		}
	}

	/**
	 * Runs only while enabled. The offline publish to ownUri goes out first. An
	 * IllegalStateException in that block is logged and the shutdown continues. stopSubscribing2
	 * must run before started is cleared, because it does nothing once started is false.
	 * Afterwards every timer is cancelled and nulled, the pending flags and nextSubscribeTime are
	 * reset, and the refresher is destroyed.
	 */
	private void shutdown2()
	{
		AppLog.logInfo("PresenceManager", "shutdown()");
		if (enabled)
		{
			try
			{
				SipService.getInstance();
				SipService.removeListener(this);
				SipService sipservice = SipService.getInstance();
				SipStack sipstack = sipservice.sipStack;
				RegStateMachine regstatemachine = sipservice.regStateMachine;
				PresenceInfo presenceinfo = new PresenceInfo(5, 0);
				sipstack.sendPublish(regstatemachine, presenceinfo, "closed", "unknown", "offline", ownUri, true);
			}
			catch (IllegalStateException illegalstateexception)
			{
				AppUtils.log("PresenceManager", "shutdown() - Exception occurred:", illegalstateexception);
			}
			presenceState = 1;
			registered = false;
			stopSubscribing2();
			if (publishTimer != null)
			{
				publishTimer.cancel();
				publishTimer = null;
			}
			if (subscribeTimer != null)
			{
				subscribeTimer.cancel();
				subscribeTimer = null;
			}
			if (expiryTimer != null)
			{
				expiryTimer.cancel();
				expiryTimer = null;
			}
			if (restartTimer != null)
			{
				restartTimer.cancel();
				restartTimer = null;
			}
			startupPending = false;
			subscribePending = false;
			publishPending = false;
			nextSubscribeTime = 0L;
			started = false;
			subscribing = false;
			SubscriptionRefresher.getInstance(context).destroy();
		}
	}

	/**
	 * Starts the refresher for ownUri only when started, contactsReady and, in BSS mode,
	 * subscribing are all true. Unmet criteria are only logged and nothing is remembered. A
	 * missing registration or SipService instead sets subscribePending, which onError replays on
	 * the next registration. Any armed subscribeTimer is cancelled first so it cannot fire after
	 * this start.
	 */
	final void startSubscribing2()
	{
		if (!started || !contactsReady || usesBss && !subscribing)
		{
			StringBuilder stringbuilder = (new StringBuilder()).append("started? ").append(started).append(", contactsReady? ").append(contactsReady);
			if (usesBss)
			{
				stringbuilder.append(", subscribed? ").append(subscribing);
			}
			AppLog.logInfo("PresenceManager", (new StringBuilder()).append("startSubscribing() - criteria not met: ").append(stringbuilder.toString()).toString());
		} else
		{
			if (subscribeTimer != null)
			{
				subscribeTimer.cancel();
				subscribeTimer = null;
			}
			if (SipService.getInstance() != null && registered)
			{
				AppLog.logInfo("PresenceManager", "startSubscribing()");
				subscribePending = false;
				SubscriptionRefresher.getInstance(context).startIfNotRunning(ownUri);
				subscribing = true;
			} else
			{
				AppLog.logDebug("PresenceManager", "startSubscribing() - not registered -> postponed");
				subscribePending = true;
			}
		}
	}

	private void stopSubscribing2()
	{
		if (started)
		{
			AppLog.logInfo("PresenceManager", "stopSubscribing()");
			SubscriptionRefresher.getInstance(context).stopIfRunning();
		}
	}

	private boolean isSubscriptionStale()
	{
		SubscriptionRefresher.getInstance(context);
		long l = SubscriptionRefresher.getLastRefreshTime();
		// never refreshed, or the last refresh is older than four hours
		return l == 0L || System.currentTimeMillis() - l > 14400000L;
	}

	private String getBssId()
	{
		return bssId;
	}

	/**
	 * Returns 0 unless the manager is started, registered and l is non-zero; a miss in the map
	 * also gives 0. flag true reads the map entry for contact id l. flag false folds every list
	 * entry whose getTimestamp equals l through pickState, starting from 0. For example, entries
	 * holding 4 and then 1 give pickState(0, 4) = 4, then pickState(4, 1) = 1.
	 */
	public final int getContactState(long l, boolean flag)
	{
		if (started && registered && l != 0L)
		{
			if (flag && contactStates != null)
			{
				SubscriptionKey subscriptionkey = (SubscriptionKey)contactStates.get(Long.valueOf(l));
				if (subscriptionkey != null)
				{
					return subscriptionkey.getVersion();
				}
			} else
			if (!flag && contactStateList != null)
			{
				int j = 0;
				for (Iterator iterator = contactStateList.iterator(); iterator.hasNext();)
				{
					SubscriptionKey subscriptionkey1 = (SubscriptionKey)iterator.next();
					if (subscriptionkey1.getTimestamp() == l)
					{
						j = pickState(j, subscriptionkey1.getVersion());
					}
				}
				return j;
			}
		}
		return 0;
	}

	@Override
	public final void onStarted()
	{
	}

	@Override
	public final void onError(int i, String s)
	{
		if (!enabled)
		{
			return;
		}
		switch (i)
		{
		case 2:
		case 14:
			{
				// True only on the change from unregistered, so a repeated code does not replay
				// the pending work.
				boolean flag = !registered;
				registered = true;
				if (startupPending)
				{
					startupPending = false;
					startup2();
				} else
				if (started)
				{
					// A registration more than 60 s after a disconnect rebuilds everything through
					// restart2. For example, a disconnect at t with registration at t+90 s
					// restarts, while registration at t+30 s only replays the pending work. With
					// no running SipService, the break skips the reset below, so the next
					// registration code checks again.
					if (lastDisconnectTime > 0L && System.currentTimeMillis() - lastDisconnectTime > 60000L)
					{
						if (SipService.getRunningInstance() == null)
						{
							break;
						}
						restart2();
					} else
					if (flag)
					{
						notifyUserChanged(null);
						notifyStateChanged(publishState);
						// Replays the work postponed while unregistered: first the publish of the
						// current presenceState, then the subscription.
						if (publishPending)
						{
							setPresenceState2(presenceState);
						}
						if (subscribePending)
						{
							startSubscribing2();
						}
					}
				}
				lastDisconnectTime = 0L;
				break;
			}

		case 3:
		case 16:
			if (registered)
			{
				registered = false;
				notifyUserChanged(null);
				notifyStateChanged(5);
				if (started)
				{
					// Remembers whether the refresher reported itself active, so that the
					// subscription is restarted on the next registration.
					subscribePending = SubscriptionRefresher.getInstance(context).isActive();
					stopSubscribing2();
					lastDisconnectTime = System.currentTimeMillis();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public final void onSessionCreated(CallHistory callhistory)
	{
	}

	@Override
	public final void onMessage(String s)
	{
	}

	/**
	 * The first list fills the map keyed by contact id; the second fills the per-address list.
	 */
	public final void onContactsReady(List list, List list1)
	{
		if (!enabled)
		{
			return;
		}
		AppLog.logDebug("PresenceManager", "contactsReady() - true");
		boolean flag = updateContactStates(list);
		// updateContactList sits before the || so that it always runs; with the operands swapped,
		// a true flag would skip the list update.
		boolean flag1 = updateContactList(list1) || flag;
		// Subscribes when any address is new, or when the last refresh is missing or older than
		// four hours.
		if (isSubscriptionStale() || flag1)
		{
			startSubscribing2();
		}
	}

	@Override
	public final void onStateChanged(boolean flag)
	{
	}

	/**
	 * Converts the code with PresenceStates.mapState, then publishes through setPresenceState2.
	 */
	public final boolean setPresenceStateByCode(int i)
	{
		int j = PresenceStates.mapState(i);
		return setPresenceState2(j);
	}

	@Override
	public final IBinder asBinder()
	{
		return null;
	}

	@Override
	public final void onStopped()
	{
	}

	/**
	 * Publishes state i and returns true when subscribing and registered. If subscribing but
	 * unregistered, it stores the state (outside BSS mode), sets publishPending for onError to
	 * replay, and returns false. Before subscribing, it only stores the state and returns true
	 * outside BSS mode, and returns false in BSS mode. In BSS mode presenceState is never set
	 * here. Any exception from the publish returns false.
	 */
	public final synchronized boolean setPresenceState2(int i)
	{
		boolean flag;
		AppLog.logInfo("PresenceManager", "setPresenceState()");
		if (subscribing)
		{
			try
			{
				if (registered)
				{
					publishPending = false;
					SipService.getInstance().chatController.setPresence(i, ownUri);
					if (!usesBss)
					{
						presenceState = i;
						if (listeners != null && !listeners.isEmpty())
						{
							PresenceCallback presencecallback;
							for (Iterator iterator1 = listeners.iterator(); iterator1.hasNext(); presencecallback.onStateChanged(presenceState))
							{
								presencecallback = (PresenceCallback)iterator1.next();
							}

						}
					}
					flag = true;
				} else
				{
					AppLog.logDebug("PresenceManager", "setPresenceState() - not registered -> postponed");
					if (!usesBss)
					{
						presenceState = i;
					}
					publishPending = true;
					flag = false;
				}
			}
			catch (Exception exception)
			{
				AppUtils.log("PresenceManager", "Exception while trying to set the presence state:", exception);
				flag = false;
			}
		} else
		if (!usesBss)
		{
			presenceState = i;
			flag = true;
		} else
		{
			flag = false;
		}
		return flag;
	}

	/**
	 * Does nothing while presence is disabled or restartTimer is set. When SipService is running,
	 * the manager joins its listeners before checking registration, so that it hears the later
	 * registration code; if not yet registered, startupPending makes onError call back in. In BSS
	 * mode any expiryTimer is dropped and selfUri is subscribed through the refresher.
	 */
	public final void startup2()
	{
		AppLog.logInfo("PresenceManager", (new StringBuilder()).append("startup() - isActive?").append(enabled).toString());
		if (enabled && restartTimer == null)
		{
			if (SipService.getRunningInstance() == null)
			{
				AppLog.logDebug("PresenceManager", "startup() - SipService not available -> postponed");
				startupPending = true;
			} else
			{
				SipService.getInstance();
				SipService.addListener(this);
				SipService.getInstance();
				registered = SipService.isRegistered();
				if (registered)
				{
					startupPending = false;
					subscribing = false;
					if (usesBss)
					{
						if (expiryTimer != null)
						{
							expiryTimer.cancel();
							expiryTimer = null;
						}
						SubscriptionRefresher.getInstance(context).subscribe2(selfUri);
					}
					// started must be set before calling startSubscribing2, which refuses to run
					// otherwise.
					started = true;
					// publishes and subscriptions go out for the own address
					ownUri = selfUri;
					startSubscribing2();
				} else
				{
					AppLog.logDebug("PresenceManager", "startup() - not registered -> postponed");
					startupPending = true;
				}
			}
		}
	}

	/**
	 * Shuts down, which sends the offline publish, re-reads the settings as the constructor does,
	 * then starts up again. If publishState is already -1, startup runs at once. Otherwise
	 * RestartTask runs it after 10 s, and startup2 ignores other calls until then because
	 * restartTimer is set.
	 */
	public final void restart2()
	{
		AppLog.logInfo("PresenceManager", "restart()");
		shutdown2();
		enabled = AppSettings.isPresenceEnabled(context);
		if (enabled)
		{
			usesBss = AppSettings.isBssEnabled(context);
			if (usesBss)
			{
				bssId = AppSettings.getBssId(context);
				presenceState = 1;
			} else
			{
				bssId = null;
				presenceState = AppSettings.getPresenceState(context);
				if (presenceState == 0)
				{
					presenceState = 1;
				}
			}
			String s = AppSettings.getUserName(context);
			StringBuilder stringbuilder = (new StringBuilder()).append(s).append("@");
			String s1 = AppSettings.getDomain();
			selfUri = stringbuilder.append(s1).toString();
			if (AppUtils.isEmpty(s))
			{
				enabled = false;
				AppLog.logInfo("PresenceManager", "presence is disabled");
			} else
			{
				AppLog.logInfo("PresenceManager", (new StringBuilder()).append("presence is enabled - uses BSS? ").append(usesBss).toString());
			}
		} else
		{
			usesBss = false;
			bssId = null;
			selfUri = null;
			AppLog.logInfo("PresenceManager", "presence is disabled");
		}
		synchronized (stateLock)
		{
			if (publishState == -1)
			{
				startup2();
			} else
			{
				// give the un-publish time to finish before starting up again
				restartTimer = new Timer();
				restartTimer.schedule(new RestartTask(this), 10000L);
			}
		}
	}

	/**
	 * Reports 5 while unregistered, the same value onError sends to listeners on a disconnect. A
	 * publishState of -1 is reported as 1.
	 */
	public final int getPublishedState()
	{
		int i;
		if (!registered)
		{
			i = 5;
		} else
		if (publishState == -1)
		{
			i = 1;
		} else
		{
			i = publishState;
		}
		return i;
	}

	/**
	 * Same as getPublishedState, but without the registration check.
	 */
	protected final int getCurrentState()
	{
		int i;
		if (publishState == -1)
		{
			i = 1;
		} else
		{
			i = publishState;
		}
		return i;
	}

	/**
	 * Collects the distinct addresses from both stores, map entries first, leaving out selfUri. An
	 * address shared by several contacts appears once. A null store is skipped, and an empty list
	 * is returned rather than null.
	 */
	protected final Collection getSubscriptionUris()
	{
		ArrayList arraylist = new ArrayList(20);
		if (contactStates != null)
		{
			Iterator iterator1 = contactStates.values().iterator();
			do
			{
				if (!iterator1.hasNext())
				{
					break;
				}
				String s1 = ((SubscriptionKey)iterator1.next()).getKey();
				if (!arraylist.contains(s1) && !s1.equals(selfUri))
				{
					arraylist.add(s1);
				}
			} while (true);
		}
		if (contactStateList != null)
		{
			Iterator iterator = contactStateList.iterator();
			do
			{
				if (!iterator.hasNext())
				{
					break;
				}
				String s = ((SubscriptionKey)iterator.next()).getKey();
				if (!arraylist.contains(s) && !s.equals(selfUri))
				{
					arraylist.add(s);
				}
			} while (true);
		}
		return arraylist;
	}

	private static PresenceManager instance;
	private static String ownUri;
	private static final String TAG = "PresenceManager";
	/**
	 * Guards publishState between publish responses and restart2.
	 */
	private static final Object stateLock = new Object();
	private static List listeners;
	boolean started;
	private boolean contactsReady;
	private boolean subscribing;
	private boolean startupPending;
	private boolean subscribePending;
	private boolean publishPending;
	private boolean registered;
	private Timer publishTimer;
	private Timer subscribeTimer;
	private Timer expiryTimer;
	/**
	 * Last published own state; -1 after a publish response carrying -1.
	 */
	private int publishState;
	private boolean enabled;
	boolean usesBss;
	private String bssId;
	/**
	 * Wall-clock deadline in ms of the armed subscribe or renew timer; 0 means none is pending.
	 */
	long nextSubscribeTime;
	/**
	 * Contact id to the key for that contact's IM id, which also holds the address's last state.
	 */
	private HashMap contactStates;
	/**
	 * One key per IM address; several entries can share a contact id.
	 */
	private ArrayList contactStateList;
	/**
	 * Own state as chosen locally or received; republished by PublishRefreshTask and
	 * RefresherTask.
	 */
	int presenceState;
	String selfUri;
	final Context context;
	/**
	 * Time registration was lost while started; 0 while connected.
	 */
	private long lastDisconnectTime;
	/**
	 * Non-null while a delayed restart is pending, which makes startup2 do nothing.
	 */
	Timer restartTimer;

}
