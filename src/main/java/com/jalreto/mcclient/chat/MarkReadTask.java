package com.jalreto.mcclient.chat;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.ui.NotificationHelper;

import java.util.List;

/**
 * Runs on its own thread, started by markAsRead, to mark one conversation read.
 */
final class MarkReadTask implements Runnable {
	
	final String partyId;
    final boolean read;
    
    final ChatController outer;

    MarkReadTask(ChatController controller, String remoteId) {
    	
    	outer = controller;
    	
        partyId = remoteId;
        // This is always true, so the task only ever marks messages read.
        read = true;
    }

    @Override
    public final void run() {

        // Holds the shared lock so the count and listener notification do not interleave with
        // incoming-message handling.
        synchronized (ChatController.lock) {
            RecentMessagesDbAdapter recMsgDbAdapter = RecentMessagesDbAdapter.getInstance(SipService.getInstance());

            boolean success = recMsgDbAdapter.markReadByUser(partyId, read);

            // If the database reports no change, the notification and listeners are left
            // untouched.
            if(success) {
                int numUnread = recMsgDbAdapter.countUnread();
                NotificationHelper notifHelper = new NotificationHelper(SipService.getInstance());
                notifHelper.setUnreadCount(numUnread);

                for (ChatListener list : (List<ChatListener>) ChatController.listeners) {
                    // notify listeners of new unread count.
                    list.onUnreadCountChanged(numUnread);
                }
            }
        }
    }
}
