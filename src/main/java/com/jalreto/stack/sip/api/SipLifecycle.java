/*
 * Two-call contract for objects that can be started and stopped.
 */
package com.jalreto.stack.sip.api;

public interface SipLifecycle {
    void start();

    void stop();
}
