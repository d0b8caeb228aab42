/*
 * When run, reads the WidgetFeatures visible flag and asks AppUtils to refresh the feature states;
 * the WidgetFeatures passed in is kept in a field.
 */
package com.jalreto.mcclient.widget;

import com.jalreto.features.AppUtils;

final class WidgetFeaturesUpdater implements Runnable {
    final WidgetFeatures features;

    WidgetFeaturesUpdater(WidgetFeatures features) {
        this.features = features;
    }

    public final void run() {
        boolean visible = WidgetFeatures.visible;
        AppUtils.refreshFeatureStates();
    }
}
