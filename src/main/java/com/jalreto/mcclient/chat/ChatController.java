package com.jalreto.mcclient.chat;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.contacts.ContactLookup;
import com.jalreto.mcclient.gui.settings.SettingsStore;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.ui.NotificationHelper;
import com.jalreto.mcclient.sip.CallManager;
import com.jalreto.mcclient.sip.MessageMethod;
import com.jalreto.mcclient.sip.PresenceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Static listener list and lock are shared by all instances and by MarkReadTask.
 */
public final class ChatController {

    private static final String TAG = "FmcChatController";

    static Object lock = new Object();

    /**
     * Raw ArrayList with no synchronization in add or remove; iteration happens under lock, so
     * adding or removing during a notification can throw ConcurrentModificationException.
     */
    static List listeners = new ArrayList();

    /**
     * Messages from this party skip the new-message notification; compared ignoring case.
     */
    private static String activeRemoteId = "";
    
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    
    /**
     * Becomes the last state passed to setPresence, but only after a successful publish.
     */
    private int presenceState = 5;
    
    private final String localAddress = ContactLookup.getLocalAddress();
    
    /**
     * On creation, an existing unread count is pushed to the notification; otherwise notification
     * 14 is shown.
     */
    public ChatController() {
    	RecentMessagesDbAdapter recMsgDbAdapter = RecentMessagesDbAdapter.getInstance(SipService.getContext());
        int numUnread = recMsgDbAdapter.countUnread();        
        NotificationHelper notifHelper = new NotificationHelper(SipService.getInstance());

        if(numUnread > 0) {        	
            notifHelper.setUnreadCount(numUnread);
        } else {
            notifHelper.showNotification(14);
        }        
    }
    
    public static void removeListener(ChatListener list) {
        listeners.remove(list);
    }

    public static void addListener(ChatListener list) {
        listeners.add(list);
    }

    private static void notifyIncomingMessage(InstantMessage im) {
        	
        AppLog.logInfo(TAG,"FmcChatController.notifyIncomingMessage() invoked");

        if(im != null) {

            AppLog.logDebug(TAG, "remoteParty=" + im.getRemoteParty() + ", remoteId = " + activeRemoteId);

            String remoteParty = im.getRemoteParty();

            RecentMessagesDbAdapter recMsgDbAdapter = RecentMessagesDbAdapter.getInstance(SipService.getInstance());
            // Stored before the lock is taken, so countUnread below already includes this message.
            recMsgDbAdapter.insertMessage(remoteParty, im.getText(), System.currentTimeMillis(), true);
            
            synchronized (lock) {
            
	            int numUnread = recMsgDbAdapter.countUnread();
	             
	            // Throws NullPointerException if getRemoteParty returns null; in
	            // handleInstantMessageEvent that is caught and logged.
	            if (!remoteParty.equalsIgnoreCase(activeRemoteId)) {
	            	new NotificationHelper(SipService.getInstance()).showNewMessage(numUnread);
	            }
	            
	            for (ChatListener list : (List<ChatListener>) listeners) {
	                list.onUnreadFrom(remoteParty);
	                list.onUnreadCountChanged(numUnread);
	                AppLog.logDebug(TAG, "notifyListeners - new unread messages=" + numUnread + ", listener=" + list);
	            }
            } 
            
            if (CallManager.isCallInProgress()) {
                AppLog.logInfo(TAG,"VoIP call in progress => don't play notification for new IM message");
            } 
        }
    }


    /**
     * The event must be an InstantMessage; any other type raises ClassCastException, which is
     * logged and dropped.
     */
    public static void handleInstantMessageEvent (Object event) {

        // This compares a constant with itself, so it is always true.
        if(5285738339349636328L == 5285738339349636328L) {

            try {
                AppLog.logInfo(TAG,"FmcChatController: received global event: INSTANT_MESSAGE_RECEIVED_GUID");
            	
                InstantMessage im = (InstantMessage) event;
                	
                AppLog.logInfo(TAG,"FmcChatController.notifyIncomingMessage() invoked");

                if(im != null) {

                    AppLog.logDebug(TAG, "remoteParty=" + im.getRemoteParty() + ", remoteId = " + activeRemoteId);

                    String remoteParty = im.getRemoteParty();

                    RecentMessagesDbAdapter recMsgDbAdapter = RecentMessagesDbAdapter.getInstance(SipService.getInstance());
                    recMsgDbAdapter.insertMessage(remoteParty, im.getText(), System.currentTimeMillis(), true);
                    
                    synchronized (lock) {
                    
                        int numUnread = recMsgDbAdapter.countUnread();

                        if (!remoteParty.equalsIgnoreCase(activeRemoteId)) {
                            new NotificationHelper(SipService.getInstance()).showNewMessage(numUnread);
                        }

                        for (ChatListener list : (List<ChatListener>) listeners) {
                            list.onUnreadFrom(remoteParty);
                            list.onUnreadCountChanged(numUnread);
                            AppLog.logDebug(TAG, "notifyListeners - new unread messages=" + numUnread + ", listener=" + list);
                        }
                    } 

                    if (CallManager.isCallInProgress()) {
                        AppLog.logInfo(TAG,"VoIP call in progress => don't play notification for new IM message");
                    } 
                }
            } catch (Exception e) {
                AppUtils.log(TAG, "FmcChatController: Exception while handling event: ", e);
            }
        }
    }


    public static void sendMessage(String text, String destinationUri) {

        try {
            MessageMethod msg = new MessageMethod();
            SipService.getInstance().sipStack.sendMessage(SipService.getInstance().regStateMachine, msg, destinationUri, text);

            	
            RecentMessagesDbAdapter recMsgDbAdapter = RecentMessagesDbAdapter.getInstance(SipService.getInstance());
            // Outgoing messages are stored with the incoming flag false, and listeners still get
            // onUnreadFrom for the destination so conversation views refresh.
            recMsgDbAdapter.insertMessage(destinationUri, text, System.currentTimeMillis(), false);

            // Unlike the receive path, this loop runs without lock.
            for (ChatListener list : (List<ChatListener>) listeners) {
                list.onUnreadFrom(destinationUri);
            }
        }
        catch(RuntimeException e) {
            AppUtils.log("FmcChatController", "Error sending IM: ", e);
        }
    }

    public static void setActiveRemoteId(String id) {
        activeRemoteId = id;
    }

    private static void notifyIfNotInCall() {

        if (CallManager.isCallInProgress()) {
            AppLog.logInfo(TAG,"VoIP call in progress => don't play notification for new IM message");
        }
    }

    private int getPresenceState() {
        return presenceState;
    }

    private static void reset() {

    }


    /**
     * Marks all messages with a given remote_id as read. This task is run asynchronously,
     * and will do nothing if the ID is unrecognized.
     */
    public final void markAsRead(String remoteId) {
        (new Thread(new MarkReadTask(this, remoteId), "FmcChatController")).start();
    }

    protected final void setPresence(int state, String remoteParty) {

        String openClosed = "closed";
        String activity = "unknown";
        String note = "Offline";

        try {
            // The presence info carries a 3600 validity value along with the state.
            PresenceInfo info = new PresenceInfo(state, 3600);

            // Any state outside 1 to 4 publishes closed, unknown, Offline.
            switch(state) {
                case 1:
                    openClosed = "open";
                    note = "Online";
                    break;

                case 2:
                    openClosed = "open";
                    activity = "away";
                    note = "Sorry, I am currently away";
                    break;

                case 3:
                    openClosed = "open";
                    activity ="dnd";
                    note = "Do not disturb";
                    break;

                case 4:
                    openClosed = "open";
                    activity = "xa";
                    note = "Sorry, I am not available";
                    break;
            }

            SipService.getInstance().sipStack.publishPresence(SipService.getInstance().regStateMachine, info, openClosed, activity, note, remoteParty, false);

            // The state is saved locally only if publishing did not throw.
            presenceState = state;
            SettingsStore.savePresenceState(SipService.getContext(), String.valueOf(state));

        } catch (Exception e) {
            AppUtils.log(TAG, "Error setting presence state: ", e);
        }
    }

    @Override
    protected final void finalize() {

        try {
            AppLog.logDebug(TAG, "FmcChatController destroyed");
        }

        catch(RuntimeException e) {
            AppUtils.log(TAG, "Exception in FmcChatController.finalize(), Exception: ", e);
            // The exception is rethrown after logging; the JVM ignores exceptions thrown from
            // finalize.
            throw e;
        }
    }
}
