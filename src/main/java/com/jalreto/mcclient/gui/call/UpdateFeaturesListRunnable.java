/*
 * Applies a newly loaded feature list to the features view: hides the progress view, shows the
 * empty view only when the list is empty, swaps in the list, then notifies the adapter and
 * refreshes the indicator.
 */
package com.jalreto.mcclient.gui.call;

import java.util.ArrayList;

final class UpdateFeaturesListRunnable implements Runnable {
    final InCallFeaturesView view;
    final ArrayList featureList;

    UpdateFeaturesListRunnable(InCallFeaturesView callFeaturesView, ArrayList featureList) {
        this.view = callFeaturesView;
        this.featureList = featureList;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.view.progressView.setVisibility(8);
        this.view.emptyView.setVisibility(this.featureList.isEmpty() ? 0 : 8);
        this.view.features = this.featureList;
        this.view.adapter.notifyDataSetChanged();
        this.view.indicator.refresh();
    }
}
