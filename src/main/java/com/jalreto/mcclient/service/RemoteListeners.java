/*
 * Broadcasts SipListener callbacks to listeners held in an Android RemoteCallbackList. Every
 * callback method is synchronized and brackets its loop with beginBroadcast2 and finishBroadcast2.
 * These pair the list's own beginBroadcast and finishBroadcast with a one-permit fair semaphore. A
 * RemoteException from one listener is logged and the loop moves on to the next. shutdown kills
 * the callback list and releases the permit.
 */
package com.jalreto.mcclient.service;

import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.jalreto.mcclient.service.signal.CallHistory;

import java.util.concurrent.Semaphore;

/**
 * This implementation broadcasts notifications to all remote listeners,
 * with at most one broadcast in progress at a time.
 */
public final class RemoteListeners implements SipListener
{
  static final String TAG = "SipServiceRemoteListeners";

  /**
   * A RemoteCallbackList does not allow a second beginBroadcast before finishBroadcast, and the
   * semaphore serialises the two calls.
   */
  private RemoteCallbackList<SipListener> listeners = 
    new RemoteCallbackList<SipListener>();
  /**
   * One permit with fair ordering, so waiting broadcasts get it in the order they asked for it.
   */
  private final Semaphore broadcastLock = new Semaphore(1, true);
  
  private int beginBroadcast2()
  {
    try
    {
      AppLog.logDebug(TAG, "beginBroadcast(): trying to begin broadcast...");
      broadcastLock.acquire();
    }
    catch (final InterruptedException ex)
    {
      AppLog.logError(TAG, "beginBroadcast(): thread has been interrupted while waiting to begin broadcast");
    }
    AppLog.logDebug(TAG, "beginBroadcast(): beginning broadcast now");
    // Returns the number of listeners captured for this broadcast. getBroadcastItem is valid only
    // for indexes 0 to N-1 until finishBroadcast is called.
    return listeners.beginBroadcast();
  }
  
  private void finishBroadcast2()
  {
    // The list is finished before the permit is released, so the next broadcast cannot begin while
    // this one is still open.
    listeners.finishBroadcast();
    AppLog.logDebug(TAG, "finishBroadcast(): broadcast finished");
    broadcastLock.release();
  }

  @Override
  public final synchronized void onStarted()
  {
    AppLog.logInfo(TAG, " configChanged()");
    final int N = beginBroadcast2();
    try
    {
      for (int i=0; i<N; i++)
      {
        try 
        {
          // beginBroadcast took a snapshot, so listeners registered during this loop are not
          // reached until the next broadcast.
          listeners.getBroadcastItem(i).onStarted();
        } 
        catch (RemoteException ex) {
          AppLog.logException(ex);
        }
      }
    }
    finally
    {
      // Runs even if a listener throws a runtime exception, so the broadcast is closed and the
      // permit returned.
      finishBroadcast2();
    }
  }

  @Override
  public final synchronized void onError(int errorCode, String errortext)
  {
    AppLog.logInfo(TAG, " stateChanged(" + errorCode + ")");
    final int N = beginBroadcast2();
    try
    {
      for (int i=0; i<N; i++)
      {
        try 
        {
          listeners.getBroadcastItem(i).onError(errorCode, errortext);
        } 
        catch (RemoteException ex) {
          AppLog.logException(ex);
        }
      }
    }
    finally
    {
      finishBroadcast2();
    }
  }

  @Override
  public final synchronized void onSessionCreated(CallHistory callHistory)
  {
    AppLog.logInfo(TAG, "callStatusReceived()");
    final int N = beginBroadcast2();
    try
    {
      for (int i=0; i<N; i++)
      {
        try 
        {
          listeners.getBroadcastItem(i).onSessionCreated(callHistory);
        } 
        catch (RemoteException ex) {
          AppLog.logException(ex);
        }
      }
    }
    finally
    {
      finishBroadcast2();
    }
  }

  public final void registerListener(SipListener newListener)
  {
    Log.d(TAG, "listener registered: " + newListener);
    // RemoteCallbackList handles registration itself, so no broadcast lock is needed. A listener
    // that is already registered is not added a second time.
    listeners.register(newListener);
  }
  
  @Override
  public final synchronized void onMessage(String alternateMessage)
  {
    AppLog.logInfo(TAG, " featureApplied(" + alternateMessage + ")");
    final int N = beginBroadcast2();
    try
    {
      for (int i=0; i<N; i++)
      {
        try 
        {
          listeners.getBroadcastItem(i).onMessage(alternateMessage);
        } 
        catch (RemoteException ex) {
          AppLog.logException(ex);
        }
      }
    }
    finally
    {
      finishBroadcast2();
    }
  }

  @Override
  public final synchronized void onStateChanged(boolean success)
  {
    AppLog.logInfo(TAG, " configWriteFailed()");
    final int N = beginBroadcast2();
    try
    {
      for (int i=0; i<N; i++)
      {
        try 
        {
          listeners.getBroadcastItem(i).onStateChanged(success);
        } 
        catch (RemoteException ex) {
          AppLog.logException(ex);
        }
      }
    }
    finally
    {
      finishBroadcast2();
    }
  }

  @Override
  public final IBinder asBinder()
  {
    return null;
  }

  @Override
  public final synchronized void onStopped()
  {
    AppLog.logInfo(TAG, " trialLicenseExpired()");
    final int N = beginBroadcast2();
    try
    {
      for (int i=0; i<N; i++)
      {
        try 
        {
          listeners.getBroadcastItem(i).onStopped();
        } 
        catch (RemoteException ex) {
          AppLog.logException(ex);
        }
      }
    }
    finally
    {
      finishBroadcast2();
    }
  }

  public final void unregisterListener(SipListener oldListener)
  {
    Log.d(TAG, "listener unregistered: " + oldListener);
    listeners.unregister(oldListener);
  }
  
  public final void shutdown()
  {
    // After kill, the list accepts no new registrations and later broadcasts reach no listener.
    listeners.kill();
    broadcastLock.release();
  }

}
