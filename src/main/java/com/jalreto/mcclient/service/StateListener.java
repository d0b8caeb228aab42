/*
 * Callback for numeric state codes; GsmCallStateListener sends 8, 6 and 10 for idle, ringing and
 * off-hook.
 */
package com.jalreto.mcclient.service;

public interface StateListener {
    void onStateChanged(int state);
}
