/*
 * Records which single-choice item was tapped by writing the clicked index into the owning
 * ChoicePreferenceDialog's selectedIndex, which getValue later reports.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

final class ChoiceClickListener implements DialogInterface.OnClickListener {
    final ChoicePreferenceDialog dialog;

    ChoiceClickListener(ChoicePreferenceDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.dialog.selectedIndex = which;
    }
}
