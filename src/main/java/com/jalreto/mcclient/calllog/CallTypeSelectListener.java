/*
 * Applies a picked call type: it shows the label, stores the index as callType and forces a
 * reload. For example, which = 3 starts task 4 and loads missed calls.
 */
package com.jalreto.mcclient.calllog;

import android.content.DialogInterface;

final class CallTypeSelectListener implements DialogInterface.OnClickListener {
    final CallHistoryFragment fragment;
    CallTypeSelectListener(CallHistoryFragment callHistoryFragment) {
        fragment = callHistoryFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.callTypeText.setText(fragment.callTypes[which]);
        fragment.callType = which;
        fragment.refreshList(true);
    }
}
