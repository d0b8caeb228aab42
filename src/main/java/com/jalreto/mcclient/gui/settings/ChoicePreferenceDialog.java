/*
 * Single-choice setting dialog: the inherited builder shows a list from a resource array, a
 * ChoiceClickListener overwrites selectedIndex on every tap, and getValue returns that index as a
 * decimal string.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;

public final class ChoicePreferenceDialog extends SettingDialog {
    private DialogInterface.OnClickListener clickListener = new ChoiceClickListener(this);
    int selectedIndex;

    ChoicePreferenceDialog(Context context, Preference preference, int titleId,
                                   int choiceItemsId, int selectedItem) {
        super(context, preference, titleId);
        builder.setSingleChoiceItems(choiceItemsId, selectedItem, clickListener);
        // Seeds the index with the initial selection, so getValue still answers when no item is
        // tapped; selectedItem 2 yields "2".
        selectedIndex = selectedItem;
    }

    private int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public final String getValue() {
        return Integer.toString(selectedIndex);
    }
}
