/*
 * Handles the single-item dialog opened by a long-press on a row's name, copying that row's number
 * to the clipboard.
 */
package com.jalreto.mcclient.calllog;

import android.content.DialogInterface;
import android.view.View;

import com.jalreto.features.AppUtils;

final class CopyNumberListener implements DialogInterface.OnClickListener {

    final CallHistoryAdapter adapter;
    final View view;

    CopyNumberListener(CallHistoryAdapter callLogAdapter, View numberView) {
        adapter = callLogAdapter;
        view = numberView;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any index copies, since the dialog offers one item only; the number comes from the entry
        // tagged on the view when the item is chosen.
        switch (which) {
            default:
                AppUtils.copyToClipboard(adapter.fragment.getActivity(), ((CallListEntry) view.getTag()).number);
        }
    }

}
