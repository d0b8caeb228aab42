/*
 * Timer task armed by schedulePublish and startPublishTimer. While the manager is started, it
 * re-sends its presenceState through setPresenceState2, and it logs any exception so that nothing
 * escapes into the Timer thread.
 */
package com.jalreto.mcclient.chat;

import com.jalreto.features.AppUtils;

import java.util.TimerTask;

final class PublishRefreshTask extends TimerTask
{
    final PresenceManager manager;

    PublishRefreshTask(PresenceManager presencemanager)
    {
        super();
        manager = presencemanager;
    }

    @Override
    public final void run()
    {
        if (manager.started)
        {
            try
            {
                manager.setPresenceState2(manager.presenceState);
            }
            catch (Exception exception)
            {
                AppUtils.log("PresenceManager", "Exception trying to refresh the PUBLISH:", exception);
            }
        }
    }
}
