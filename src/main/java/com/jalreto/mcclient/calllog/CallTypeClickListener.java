/*
 * Opens the call-type picker when the call-type header is tapped. It builds an AlertDialog over
 * CallTypeAdapter with the fragment's callTypes, and CallTypeSelectListener receives the choice.
 */
package com.jalreto.mcclient.calllog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.nordemex.nfonclient.gui.R;

final class CallTypeClickListener implements View.OnClickListener {
    final CallHistoryFragment fragment;
    CallTypeClickListener(CallHistoryFragment callHistoryFragment) {
        fragment = callHistoryFragment;
    }

    @Override
    public void onClick(View info) {
        CallHistoryFragment handle = fragment;
        Context context = fragment.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.recentCalls_change_call_type);
        CallTypeAdapter arrayadapter = new CallTypeAdapter(fragment, handle.getActivity(), fragment.callTypes);
        DialogInterface.OnClickListener onclicklistener = new CallTypeSelectListener(fragment);
        builder.setAdapter(arrayadapter, onclicklistener);
        Dialog dialog = builder.create();
        dialog.setOwnerActivity(handle.getActivity());
        dialog.show();
    }
}
