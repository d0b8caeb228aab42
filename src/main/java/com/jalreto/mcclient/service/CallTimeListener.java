package com.jalreto.mcclient.service;

/**
 * Receives the elapsed call time on every timer tick.
 */
public interface CallTimeListener {

    /**
     * Called when timer elapsed once
     * @param callTime in milliseconds
     */
    void onElapsed(long callTime);
}
