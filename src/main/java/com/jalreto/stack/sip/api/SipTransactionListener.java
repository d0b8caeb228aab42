/*
 * Callback whose onTransaction receives a SipTransaction.
 */
package com.jalreto.stack.sip.api;

public interface SipTransactionListener {
    void onTransaction(SipTransaction transaction);
}
