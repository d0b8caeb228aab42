/*
 * Runnable that re-runs InCallFeaturesView.refreshFeatures for the held view, so the refresh can
 * be posted to run later.
 */
package com.jalreto.mcclient.gui.call;

final class RefreshFeaturesRunnable implements Runnable {
    final InCallFeaturesView view;

    RefreshFeaturesRunnable(InCallFeaturesView callFeaturesView) {
        this.view = callFeaturesView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        InCallFeaturesView.refreshFeatures(this.view);
    }
}
