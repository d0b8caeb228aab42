/*
 * Builds a call-card feature navigator from the features view's context, stores it on the view,
 * then refreshes and loads the view's features in that order.
 */
package com.jalreto.mcclient.gui.call;

import com.jalreto.mcclient.gui.features.FeatureNavigator;
import com.jalreto.mcclient.gui.features.NavigatorType;

final class InitNavigatorRunnable implements Runnable {
    final InCallFeaturesView view;

    InitNavigatorRunnable(InCallFeaturesView callFeaturesView) {
        this.view = callFeaturesView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.view.navigator = new FeatureNavigator(this.view.getContext(), NavigatorType.CALLCARD_NAVIGATOR);
        InCallFeaturesView.refreshFeatures(this.view);
        InCallFeaturesView.loadFeatures(this.view);
    }
}
