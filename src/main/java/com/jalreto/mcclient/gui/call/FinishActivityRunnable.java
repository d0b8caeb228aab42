/*
 * Runnable that finishes the call card activity when run, so the close can be posted for later.
 */
package com.jalreto.mcclient.gui.call;

final class FinishActivityRunnable implements Runnable {
    final CallCard callCard;

    FinishActivityRunnable(CallCard callCard) {
        this.callCard = callCard;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.callCard.finish();
    }
}
