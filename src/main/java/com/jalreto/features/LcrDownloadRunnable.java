/*
 * Carries the arguments of LcrTable.downloadLcrTableAsync onto the worker thread it starts, where
 * run performs the blocking download and table reload through LcrTable.downloadLcrTableNow.
 */
package com.jalreto.features;

import android.content.Context;

import com.jalreto.mcclient.service.ui.AlertMessageListener;

final class LcrDownloadRunnable implements Runnable {
  final Context context;
  final boolean notifyUser;
  final String tableName;
  final AlertMessageListener alert;
  
  LcrDownloadRunnable( final Context context, final boolean notifyUser, final String tableName,
                       final AlertMessageListener alert) {
    this.context = context;
    this.notifyUser = notifyUser;
    this.tableName = tableName;
    this.alert = alert;
  }

  @Override
  public final void run() {
    LcrTable.downloadLcrTableNow(context, notifyUser, tableName, alert);
  }

}
