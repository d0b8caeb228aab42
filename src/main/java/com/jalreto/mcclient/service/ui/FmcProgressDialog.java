package com.jalreto.mcclient.service.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.RemoteException;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.gui.ConnectionListener;
import com.jalreto.mcclient.gui.ServiceConnector;
import com.jalreto.mcclient.service.SipListener;

/**
 * A progress dialog that connects to the SIP service when it is created and
 * closes a short while after the service reports state 7, 8 or 9.
 */
public class FmcProgressDialog extends Activity implements ConnectionListener {
    /**
     * Extra holding the message of the progress dialog.
     */
    public static final String EXTRA_TEXT =
            "com.jalreto.mcclient.service.ui.FmcProgressDialog.EXTRA_TEXT";

    /**
     * Extra holding the title of the progress dialog.
     */
    public static final String EXTRA_TITLE =
            "com.jalreto.mcclient.service.ui.FmcProgressDialog.EXTRA_TITLE";

    private static final String TAG = "FmcProgressDialog";

    // listens for state changes of the SIP service
    protected final SipListener listener = new ProgressStateListener(this);
    private ProgressDialog progressDialog;
    protected ServiceConnector connector;
    private String text;
    private String title;

    /**
     * Safe to call repeatedly. It only dismisses a dialog that is currently showing.
     */
    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public final void onConnectionChanged() {
        try {
            if (!connector.getService().isStarted()) {
                listener.onError(8, "");
            }
        } catch (RemoteException e) {
            AppUtils.log(TAG, e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The connector is created here and disconnected in onDestroy. Its listener closes this
        // activity.
        connector = new ServiceConnector(this, listener, this);
    }

    @Override
    protected void onDestroy() {
        try {
            connector.disconnect();
        } catch (Exception e) {
            AppUtils.log(TAG, e);
        }
        dismissProgress();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // getExtras() is null when the intent has no extras, which makes this throw. The text and
        // title extras may be absent.
        text = getIntent().getExtras().getString(FmcProgressDialog.EXTRA_TEXT);
        title = getIntent().getExtras()
                .getString(FmcProgressDialog.EXTRA_TITLE);

        // Indeterminate and not cancelable, so it only goes away through dismissProgress.
        dismissProgress();
        progressDialog = ProgressDialog.show(this, title, text, true, false);
    }
}
