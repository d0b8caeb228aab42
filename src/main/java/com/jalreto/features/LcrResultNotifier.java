/*
 * Reports an LCR download result on the main thread, where LcrTable.downloadLcrTableNow posts it.
 * A failed download with notifyUser set and a listener goes to that listener; every other case,
 * successes and notifyUser false included, shows the same LCR message through AppUtils.showAlert.
 */
package com.jalreto.features;

import android.content.Context;

import com.jalreto.mcclient.service.DownloadSource;
import com.jalreto.mcclient.service.DownloadResult;
import com.jalreto.mcclient.service.ui.AlertMessageListener;

final class LcrResultNotifier implements Runnable {
  
  final DownloadResult lcrResult;
  final boolean notifyUser;
  final AlertMessageListener alert;
  final Context context;
  
  LcrResultNotifier( DownloadResult lcrResult, boolean notifyUser,
                     AlertMessageListener alert, Context context ) {
    this.lcrResult = lcrResult;
    this.notifyUser = notifyUser;
    this.alert = alert;
    this.context = context;
  }
  
  @Override
  public final void run() {
    String notificationPrefix = lcrResult.getMessage(DownloadSource.LCR);
    if (notifyUser && alert != null && !lcrResult.isSuccessful()) {
      alert.showMessage(lcrResult.getMessage(DownloadSource.LCR));
    }
    else {
      AppUtils.showAlert(context, notificationPrefix, null);
    }
  }

}
