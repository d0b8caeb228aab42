/*
 * Shows the forwarding and do-not-disturb texts from WidgetStatusService while the screen is open.
 * onResume and onPause publish whether the screen is in front, both through static fields here and
 * through WidgetStatusService. Any thread can call refresh, which redraws the front instance on
 * its handler.
 */
package com.jalreto.mcclient.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordemex.nfonclient.gui.R;

/**
 * The features screen opened from the widget. It shows the forwarding and do-not-disturb states
 * that WidgetStatusService keeps and shows them again on each refresh.
 */
public class WidgetFeatures extends Activity {

    /** True while the screen is in front. */
    static boolean visible;

    /** The screen shown, or null. */
    private static WidgetFeatures instance;

    /**
     * Set in onCreate once the layout is inflated. It is null before that.
     */
    ScrollView scrollView;
    /**
     * Created during construction, so its posts run on the thread that builds the activity.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_features);
        scrollView = (ScrollView) findViewById(R.id.widget_features_scroll);
        // Posting delays the updater until after onCreate has returned.
        handler.post(new WidgetFeaturesUpdater(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The instance is published before the states are drawn, so a refresh arriving from now on
        // finds this screen.
        instance = this;
        visible = true;
        WidgetStatusService.setFeaturesShown(true);
        showStates();
    }

    @Override
    protected void onPause() {
        visible = false;
        WidgetStatusService.setFeaturesShown(false);
        // Leaving the screen also clears the launched flag, so a later button press can open it
        // again.
        WidgetStatusService.setFeaturesLaunched(false);
        instance = null;
        super.onPause();
    }

    /**
     * Shows the current forwarding and do-not-disturb states on the screen in front, if any.
     */
    static void refresh() {
        // Copying the static field to a local keeps a non-null reference for the runnable even if
        // onPause clears instance before it runs.
        final WidgetFeatures features = instance;
        if (features != null) {
            // Posting moves the view work onto the handler's thread, whatever thread calls
            // refresh.
            features.handler.post(new Runnable() {
                public void run() {
                    features.showStates();
                }
            });
        }
    }

    private void showStates() {
        ((TextView) findViewById(R.id.widget_forwarding)).setText(
                getString(R.string.widget_forwarding, WidgetStatusService.getForwardingText()));
        ((TextView) findViewById(R.id.widget_dnd)).setText(
                getString(R.string.widget_dnd, WidgetStatusService.getDoNotDisturbText()));
        // Queued behind the text changes, so the scroller runs only after this pass has set them.
        handler.post(new WidgetFeaturesScroller(this));
    }
}
