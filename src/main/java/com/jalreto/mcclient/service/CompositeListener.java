/*
 * Fans each SipListener callback out to an in-process list of listeners, so one object can stand
 * in for several. Each callback walks a snapshot copy of the list and calls the listeners in
 * registration order. A RemoteException from one listener is logged without stopping delivery to
 * the rest. addListener and removeListener edit the live list directly.
 */
package com.jalreto.mcclient.service;

import android.os.IBinder;
import android.os.RemoteException;

import com.jalreto.mcclient.service.signal.CallHistory;

import java.util.ArrayList;
import java.util.List;

public final class CompositeListener implements SipListener
{
  /**
   * Registration order is delivery order, and addListener keeps duplicates out.
   */
  private final List<SipListener> listeners = new ArrayList<SipListener>(5);
  
  @Override
  public final void onStarted() 
  {
    // Iterating over a copy lets a listener add or remove listeners inside its own callback
    // without a ConcurrentModificationException. Such changes take effect from the next callback.
    for (SipListener l : new ArrayList<SipListener>(listeners))
    {
      try 
      {
        l.onStarted();
      } 
      catch (RemoteException ex) {
        AppLog.logException(ex);
      }
    }
  }

  @Override
  public final void onError(final int errorCode, final String errortext)
  {
    for (SipListener l : new ArrayList<SipListener>(listeners))
    {
      try 
      {
        l.onError(errorCode, errortext); 
      } 
      catch (RemoteException ex) {
        AppLog.logException(ex);
      }
    }
  }

  @Override
  public final void onSessionCreated(final CallHistory callHistory) 
  {
    for (SipListener l : new ArrayList<SipListener>(listeners))
    {
      try 
      {
        l.onSessionCreated(callHistory);
      } 
      catch (RemoteException ex) {
        AppLog.logException(ex);
      }
    }
  }

  public final void addListener(SipListener newListener)
  {
    // A null listener is refused at once rather than failing later during delivery.
    if(null == newListener)
      throw new NullPointerException();
    // contains uses equals, so registering the same listener twice has no effect.
    if(!listeners.contains(newListener))
      listeners.add(newListener);
  }
  
  @Override
  public final void onMessage(final String message) 
  {
    for (SipListener l : new ArrayList<SipListener>(listeners))
    {
      try 
      {
        l.onMessage(message);
      } 
      catch (RemoteException ex) {
        AppLog.logException(ex);
      }
    }
  }

  @Override
  public final void onStateChanged(boolean active) 
  {
    for (SipListener l : new ArrayList<SipListener>(listeners))
    {
      try 
      {
        l.onStateChanged(active);
      } 
      catch (RemoteException ex) {
        AppLog.logException(ex);
      }
    }
  }

  @Override
  public final IBinder asBinder() 
  {
    return null;
  }

  @Override
  public final void onStopped()
  {
    for (SipListener l : new ArrayList<SipListener>(listeners))
    {
      try 
      {
        l.onStopped();
      } 
      catch (RemoteException ex) {
        AppLog.logException(ex);
      }
    }
  }

  public final void removeListener(SipListener oldListener)
  {
    if(null == oldListener)
      throw new NullPointerException();    
    // Removing a listener that was never added leaves the list unchanged.
    listeners.remove(oldListener);
  }  

}
