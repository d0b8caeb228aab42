/*
 * Posts the client's notifications on one low-importance channel, under fixed ids, so posting
 * again replaces and cancel removes the same entry. Missed-call and unread-chat counts are also
 * sent to the widget status service through startService, which keeps the widget in step with the
 * status bar. Every tap opens MCClient through an immutable PendingIntent. The missed-call and
 * chat intents use their notification id as request code, so intents with different extras are not
 * merged.
 */
package com.jalreto.mcclient.service.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.widget.WidgetStatusService;
import com.nordemex.nfonclient.gui.R;

/**
 * Shows and removes the client's status bar notifications through the NotificationManager.
 */
public final class NotificationHelper {

    /** Id of the notification that shows the registration status. */
    public static final int STATUS_NOTIFICATION = 1;

    /**
     * Every builder on API 26 and later names this id, so it must stay the same as the channel the
     * constructor creates.
     */
    private static final String CHANNEL = "status";

    private final Context context;

    private final NotificationManager manager;

    public NotificationHelper(final Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; older builders below are built without one.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Removes the notification with the given id, if it is shown.
     *
     * @param id the notification id, for example 16 (no data connection) or 17 (protected Wi-Fi hotspot)
     */
    public void cancelNotification(final int id) {
        manager.cancel(id);
        // Only the missed-calls id resets the widget: cancelNotification(10) sends count 0, while
        // cancelNotification(14) leaves the widget's unread chat count as it was.
        if (id == MISSED_CALLS_NOTIFICATION) {
            updateWidget(WidgetStatusService.EXTRA_MISSED_CALLS, 0);
        }
    }

    /**
     * Shows the registration status of a SipService status code; the text of a failure follows
     * its title. A tap opens the client.
     */
    public void showStatusNotification(final int code, final String text) {
        final int title;
        // Codes 2 and 14 share one title, and 3 and 16 share another; any other code, for example
        // 4, returns here and leaves a shown status notification untouched.
        if (code == 1) {
            title = R.string.status_registering;
        } else if (code == 2 || code == 14) {
            title = R.string.status_registered;
        } else if (code == 3 || code == 16) {
            title = R.string.status_failed;
        } else if (code == 5) {
            title = R.string.status_not_registered;
        } else {
            return;
        }
        final Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        // Ongoing, so the user cannot swipe it away; only cancelStatusNotification or
        // cancelNotification(1) removes it.
        builder.setSmallIcon(android.R.drawable.sym_action_call).setOngoing(true)
                .setContentTitle(context.getString(title))
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MCClient.class),
                        PendingIntent.FLAG_IMMUTABLE));
        // Only code 3 shows the text. Code 16 gets the same failure title with no text.
        if (code == 3 && text != null) {
            builder.setContentText(text);
        }
        // The fixed id makes each call replace the previous status rather than add a second entry.
        manager.notify(STATUS_NOTIFICATION, builder.build());
    }

    /** Removes the registration status notification. */
    public void cancelStatusNotification() {
        manager.cancel(STATUS_NOTIFICATION);
    }

    /** Id of the notification of missed calls. */
    public static final int MISSED_CALLS_NOTIFICATION = 10;

    /**
     * Shows the missed calls: the caller of a single one, else their count. A tap opens the
     * history tab.
     */
    public void notifyMissedCalls(final int count, final String who) {
        final Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        // For count 3 the title is the plural string with 3. Any count of 1 or less uses the
        // single-caller string with who.
        builder.setSmallIcon(android.R.drawable.stat_notify_missed_call).setAutoCancel(true)
                .setContentTitle(count > 1 ? context.getString(R.string.missed_calls, count)
                        : context.getString(R.string.missed_call_from, who))
                .setContentIntent(PendingIntent.getActivity(context, MISSED_CALLS_NOTIFICATION,
                        new Intent(context, MCClient.class).putExtra(MCClient.EXTRA_TAB_NAME, "history"),
                        PendingIntent.FLAG_IMMUTABLE));
        manager.notify(MISSED_CALLS_NOTIFICATION, builder.build());
        // The widget gets the same count that chose the title.
        updateWidget(WidgetStatusService.EXTRA_MISSED_CALLS, count);
    }

    /** Shows a message to the user as a toast. */
    public void showNotification(final String message) {
        com.jalreto.features.AppUtils.showToast(message);
    }

    /** Same as showNotification. */
    public void showMessage(final String message) {
        showNotification(message);
    }

    /** Id of the chat notification. */
    public static final int CHAT_NOTIFICATION = 14;

    /**
     * Shows the notification with that id: 14 instant messaging, 16 no data connection, 17 a
     * protected Wi-Fi hotspot that needs a login. A tap opens the client.
     */
    public void showNotification(final int id) {
        // Any id other than 14 or 16 falls through to the hotspot title, not only 17.
        final int title = id == CHAT_NOTIFICATION ? R.string.notification_chat
                : id == 16 ? R.string.notification_no_data : R.string.notification_hotspot;
        notify(id, context.getString(title), null);
    }

    /** Shows the count of unread chat messages, or the plain chat notification without any. */
    public void setUnreadCount(final int unread) {
        // The widget is updated first, even when unread is 0.
        updateWidget(WidgetStatusService.EXTRA_IM_NEW_MSGS, unread);
        if (unread > 0) {
            notify(CHAT_NOTIFICATION, context.getString(R.string.notification_chat),
                    context.getString(R.string.chat_unread_messages, unread));
        } else {
            // At zero the chat notification stays shown, only with its plain title and no count.
            showNotification(CHAT_NOTIFICATION);
        }
    }

    /** Tells of a new chat message, with the count of unread ones. */
    public void showNewMessage(final int unread) {
        updateWidget(WidgetStatusService.EXTRA_IM_NEW_MSGS, unread);
        notify(CHAT_NOTIFICATION, context.getString(R.string.chat_new_message),
                context.getString(R.string.chat_unread_messages, unread));
    }

    /** Hands the count to the home-screen widget's status service. */
    private void updateWidget(final String extra, final int count) {
        // Each call carries a single extra, so missed-call and chat counts reach the service in
        // separate starts.
        context.startService(new Intent(context, WidgetStatusService.class).putExtra(extra, count));
    }

    /**
     * Shared by the chat, no-data and hotspot notifications. Each is neither ongoing nor
     * auto-cancelled, so it stays until cancelled by id. The request code equals the id, which
     * keeps their tap intents apart.
     */
    private void notify(final int id, final String title, final String text) {
        final Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(text)
                .setContentIntent(PendingIntent.getActivity(context, id, new Intent(context, MCClient.class),
                        PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
    }
}
