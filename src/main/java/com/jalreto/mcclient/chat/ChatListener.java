package com.jalreto.mcclient.chat;

/**
 * Callbacks are invoked on whichever thread delivers the message or runs MarkReadTask.
 */
public interface ChatListener {

    /**
     * Used to inform listeners of a new unread message.
     * @param remoteId The uri of the conversation the message belongs to.
     */
    void onUnreadFrom(String remoteId);

    /**
     * Used to inform listeners of a change in the number of unread messages.
     * @param numUnread The number of unread messages
     */
    void onUnreadCountChanged(int numUnread);
}
