/*
 * Lifecycle stages a call can be in, from setup to end.
 */
package com.jalreto.mcclient.service;

public enum CallState {
   
    SETUP,
    DIALING,
    RINGING,
    ACTIVE,
    HANDOVER,
    ENDED,
}
