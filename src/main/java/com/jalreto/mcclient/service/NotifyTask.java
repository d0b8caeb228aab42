/*
 * Timer task that resends the current GSM line state through its GsmLineStateNotifier when the
 * refresh delay runs out.
 */
package com.jalreto.mcclient.service;

import com.jalreto.features.AppUtils;

import java.util.TimerTask;

final class NotifyTask extends TimerTask {
    final GsmLineStateNotifier owner;

    NotifyTask(GsmLineStateNotifier newowner) {
        super();
        owner = newowner;
    }

    @Override
    public final void run() {
        // An exception escaping run would stop the Timer's thread and every later refresh, so it
        // is caught and logged here.
        try {
            owner.setGsmLineState2(owner.lineActive);
        } catch (Exception ex) {
            AppUtils.log("GsmLineStateNotifier",
                    "Exception trying to refresh the NOTIFY:", ex);
        }
    }
}
