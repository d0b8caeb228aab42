package com.jalreto.mcclient.gui.call;

import android.widget.TextView;

import com.nordemex.nfonclient.gui.R;

/**
 * Shows the given debug text on the call card, or hides the debug line when the text is null.
 */
final class DebugTextUpdater implements Runnable {
    final String text;

    DebugTextUpdater(String text) {
        this.text = text;
    }

    /**
     * This touches views, so it must run on the UI thread. Any failure, including a missing
     * current instance, is printed and not rethrown.
     */
    @Override // java.lang.Runnable
    public final void run() {
        try {
            if (this.text != null) {
                TextView view = (TextView) CallCard.currentInstance.findViewById(R.id.txtCallCardDebug);
                view.setText(this.text);
                // 0 is View.VISIBLE. The other branch uses 8, which is View.GONE.
                view.setVisibility(0);
            } else {
                ((TextView) CallCard.currentInstance.findViewById(R.id.txtCallCardDebug)).setVisibility(8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
