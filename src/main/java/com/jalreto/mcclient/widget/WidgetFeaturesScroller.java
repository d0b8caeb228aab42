/*
 * Scrolls the WidgetFeatures scroll view to its bottom when run, using fullScroll(FOCUS_DOWN),
 * which must happen on the thread that owns that view.
 */
package com.jalreto.mcclient.widget;

import android.view.View;

final class WidgetFeaturesScroller implements Runnable {
    final WidgetFeatures features;

    WidgetFeaturesScroller(WidgetFeatures features) {
        this.features = features;
    }

    public final void run() {
        features.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
