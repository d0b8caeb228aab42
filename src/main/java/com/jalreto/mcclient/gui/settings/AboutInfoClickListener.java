/*
 * Dialog button listener that holds an AboutInfo reference; its click handler performs no work of
 * its own.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

final class AboutInfoClickListener implements DialogInterface.OnClickListener {
    final AboutInfo info;

    AboutInfoClickListener(AboutInfo info) {
        this.info = info;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
