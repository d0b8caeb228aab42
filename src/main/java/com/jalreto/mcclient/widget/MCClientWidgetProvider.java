/*
 * Drives the home-screen widget. It hooks a status listener into the SIP service and has
 * WidgetStatusService send back the stored status, then draws every broadcast that carries the
 * update flag onto all of its widgets. When it redraws, it also wires each button to start
 * WidgetStatusService with that button's code.
 */
package com.jalreto.mcclient.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.jalreto.mcclient.service.SipService;
import com.nordemex.nfonclient.gui.R;

/**
 * The home-screen widget. It shows the status that WidgetStatusService sends it and hands each of
 * its buttons to WidgetStatusService.
 */
public class MCClientWidgetProvider extends AppWidgetProvider {

    /** Passes the service's status changes to WidgetStatusService; added once per process. */
    private static WidgetStateListener stateListener;

    /** The ids of the widget's buttons, by the button codes of WidgetStatusService (1..5). */
    private static final int[] BUTTONS = {R.id.widget_dial, R.id.widget_voicemail, R.id.widget_history,
            R.id.widget_presence, R.id.widget_features};

    /**
     * The static null check means the listener is added to SipService only once per process,
     * however many widgets or updates arrive.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (stateListener == null) {
            stateListener = new WidgetStateListener(context.getApplicationContext());
            SipService.addListener(stateListener);
        }
        // The status of a service that runs already is asked for, as the listener missed it.
        if (SipService.getInstance() != null) {
            // Passes registered as 2 and otherwise 5, by the listener's code table, so its text
            // and icon reach WidgetStatusService just as a live event would.
            stateListener.onError(SipService.isRegistered() ? 2 : 5, null);
        }
        // Asks for the stored status, which comes back as a status broadcast.
        Intent intent = new Intent(context, WidgetStatusService.class);
        intent.putExtra(WidgetStatusService.EXTRA_SEND_UPDATE, true);
        context.startService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only intents carrying EXTRA_UPDATE_FLAG are status broadcasts. All other intents go to
        // the superclass, so the framework's widget callbacks such as onUpdate still run.
        if (intent.getBooleanExtra(WidgetStatusService.EXTRA_UPDATE_FLAG, false)) {
            showStatus(context, intent);
        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * Shows the status carried by the broadcast of WidgetStatusService on every widget.
     */
    private void showStatus(Context context, Intent intent) {
        // A fresh RemoteViews sets every view again. Missing extras fall back to the ready icon, a
        // null text and counts of 0.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setImageViewResource(R.id.widget_state_icon,
                intent.getIntExtra(WidgetStatusService.EXTRA_STATE_ICON, R.drawable.widget_ap_ready_gprs));
        views.setTextViewText(R.id.widget_state_text, intent.getStringExtra(WidgetStatusService.EXTRA_STATE_TXT));
        views.setTextViewText(R.id.widget_counts, context.getString(R.string.widget_counts,
                intent.getIntExtra(WidgetStatusService.EXTRA_MISSED_CALLS, 0),
                intent.getIntExtra(WidgetStatusService.EXTRA_VOICEMAILS, 0),
                intent.getIntExtra(WidgetStatusService.EXTRA_IM_NEW_MSGS, 0)));
        // Button index i is sent as code i + 1, so the five buttons map to codes 1..5 in the order
        // of BUTTONS.
        for (int i = 0; i < BUTTONS.length; i++) {
            Intent press = new Intent(context, WidgetStatusService.class);
            press.putExtra(WidgetStatusService.EXTRA_BUTTON_PRESSED, i + 1);
            // A distinct request code per button keeps the five PendingIntents apart, since
            // intents that differ only in extras would otherwise be treated as one.
            // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
            views.setOnClickPendingIntent(BUTTONS[i], PendingIntent.getService(context, i + 1, press,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Asks the manager for every widget id of this provider, so all placed widgets show the
        // same status.
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, MCClientWidgetProvider.class)),
                views);
    }
}
