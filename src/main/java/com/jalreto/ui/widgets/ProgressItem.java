package com.jalreto.ui.widgets;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalreto.compat.port.impl.ui.WindowHost;
import com.jalreto.platform.core.api.host.Host;

public final class ProgressItem extends LcrResult implements Runnable {

    private boolean indeterminate;
    private int max;
    private int progress;

    private ProgressBar bar;
    private View view;
    private TextView text;
    private Host host;

    /**
     * Builds a <code>com.jalreto.ui.widgets.ProgressItem</code> object from the given arguments.
     *
     * @param title         is the title of the item
     * @param indeterminate TRUE if the gauge is indeterminate
     * @param max           is the maximum value of the gauge
     * @param value         is the initial position value in the range.
     */
    private ProgressItem(String title, boolean indeterminate, int max, int value) {
        super(title);
        this.indeterminate = indeterminate;
        this.max = max;
        // The value is not checked against max.
        this.progress = value;
    }

    /**
     * Sets the current position on the gauge.
     *
     * @param value is between 0 and max, inclusive
     */
    private void setProgress(int value) {

        progress = value;
        // The UI is refreshed only while attached.
        if (host != null)
            host.refresh();
    }

    /**
     * Sets the maximum value.
     *
     * @param max is the max value
     */
    private void setMax(int max) {

        this.max = max;
        if (host != null)
            host.refresh();
    }

    /**
     * Returns the current position on the gauge.
     *
     * @return progress setting
     */
    private int getProgress() {
        return progress;
    }

    /**
     * Returns the maximum value.
     *
     * @return max setting
     */
    private int getMax() {
        return max;
    }

    @Override
    public final void detach() {
        ProgressBar bar = this.bar;
        // The bar is hidden before the references are dropped; calling this while not attached
        // throws NullPointerException.
        bar.setVisibility(View.GONE);
        this.view = null;
        this.bar = null;
        this.text = null;
        this.host = null;
    }

    @Override
    public final void attach(Host host) {
        Context context = host.getContext();

        WindowHost parentWindow = host.getWindowHost();
        View view = parentWindow.getView();

        // get progress bar view
        int id = view.getId();
        // The bar and the text view are both looked up with the same id from getState.
        ProgressBar bar = (ProgressBar) view.findViewById(parentWindow.getState());
        bar.setMax(max);
        bar.setProgress(progress);
        TextView text = (TextView) view.findViewById(parentWindow.getState());
        text.setText(getTitle());

        // attach to host
        this.view = view;
        this.bar = bar;
        this.text = text;
        this.host = host;
    }

    @Override
    public final void setTitle(String s) {
        super.setTitle(s);

        // synchronize UI if active
        TextView t = text;
        // The host is refreshed only while attached, which is when the text view is set.
        if (t != null) {
            TextView item = text;
            Host host = this.host;
            host.refresh();
        }
    }

    @Override
    public final View getView() {
        return view;
    }

    /**
     * Must run on the UI thread, and only while attached, because bar and text are dereferenced
     * without a null check.
     */
    @Override
    public final void run() {
        ProgressBar p = bar;
        p.setMax(max);
        p.setProgress(progress);
        text.setText(getTitle());
        p.refreshDrawableState();
    }
}
