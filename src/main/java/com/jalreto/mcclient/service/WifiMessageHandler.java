/*
 * Turns Wi-Fi signal messages posted by WifiSignalMonitor into weak-signal or strong-signal calls
 * on the SIP service.
 */
package com.jalreto.mcclient.service;

import android.os.Handler;
import android.os.Message;

import com.jalreto.features.AppUtils;

final class WifiMessageHandler extends Handler
{
  final WifiSignalMonitor monitor;

  WifiMessageHandler(WifiSignalMonitor monitor)
  {
    super();
    this.monitor = monitor;
  }

  @Override
  public final synchronized void handleMessage(Message msg)
  {
    try
    {
      // The service reference is filled in lazily from the singleton when the monitor holds none.
      if(monitor.sipService == null)
      {
        monitor.sipService = SipService.getInstance();
      }
      // 2 = weak signal, 3 = strong signal
      switch(msg.what)
      {
      case 3:
        monitor.sipService.onStrongSignal();
        break;
      case 2:
        monitor.sipService.onWeakSignal();
        break;
      default:
        break;
      }
    }
    catch (Exception ex)
    {
      // An exception is logged and swallowed, so it never propagates out of handleMessage.
      AppUtils.log(
          "WifiHandler", 
          "Exception occurred in handleMessage(): ",
          ex);
    }
  }
}
