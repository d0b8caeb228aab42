/*
 * Timer task run by restart2 after its 10 s wait. It clears restartTimer before calling startup2,
 * because startup2 does nothing while that field is set.
 */
package com.jalreto.mcclient.chat;

import com.jalreto.mcclient.service.AppLog;

import java.util.TimerTask;

final class RestartTask extends TimerTask
{
	@Override
	public final void run()
	{
		AppLog.logDebug("PresenceManager", "restart() - un-publish finished. starting up again.");
		manager.restartTimer = null;
		manager.startup2();
	}

	RestartTask(PresenceManager presencemanager)
	{
		super();
		manager = presencemanager;
	}


	final PresenceManager manager;
}
