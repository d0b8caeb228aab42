package com.jalreto.mcclient.service.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalreto.mcclient.gui.MCClient;
import com.nordemex.nfonclient.gui.R;

/**
 * Shows and removes the client's status bar notifications through the NotificationManager.
 */
public final class NotificationHelper {

    /** Id of the notification that shows the registration status. */
    public static final int STATUS_NOTIFICATION = 1;

    private static final String CHANNEL = "status";

    private final Context context;

    private final NotificationManager manager;

    public NotificationHelper(final Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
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
    }

    /**
     * Shows the registration status of a SipService status code; the text of a failure follows
     * its title. A tap opens the client.
     */
    public void showStatusNotification(final int code, final String text) {
        final int title;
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
        builder.setSmallIcon(android.R.drawable.sym_action_call).setOngoing(true)
                .setContentTitle(context.getString(title))
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MCClient.class),
                        PendingIntent.FLAG_IMMUTABLE));
        if (code == 3 && text != null) {
            builder.setContentText(text);
        }
        manager.notify(STATUS_NOTIFICATION, builder.build());
    }

    /** Removes the registration status notification. */
    public void cancelStatusNotification() {
        manager.cancel(STATUS_NOTIFICATION);
    }
}
