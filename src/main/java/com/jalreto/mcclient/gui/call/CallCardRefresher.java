/*
 * Runnable that calls the static CallCard.refreshCallCard when run; the held call card is not
 * passed to it.
 */
package com.jalreto.mcclient.gui.call;

final class CallCardRefresher implements Runnable {
    final CallCard callCard;

    CallCardRefresher(CallCard cardDialerMini) {
        this.callCard = cardDialerMini;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CallCard.refreshCallCard();
    }
}
