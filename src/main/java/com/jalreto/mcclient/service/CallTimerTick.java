/*
 * Sends an empty tick message to CallTimer.timerHandler only while the timer runs.
 */
package com.jalreto.mcclient.service;

final class CallTimerTick implements Runnable {
    @Override
    public void run() {
        if (CallTimer.startTime > 0L && CallTimer.timerHandler != null) {

            CallTimer.timerHandler.sendEmptyMessage(0); // tick message
        }
    }
}
