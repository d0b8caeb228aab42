/*
 * Smooths Wi-Fi RSSI readings into a shared moving average and turns that average into weak-signal
 * or strong-signal messages for WifiMessageHandler. updateAndCheckWeak folds a reading into the
 * average and reports whether the result is below the weak threshold. reportSignal only reads the
 * average, then posts a message. The thresholds and the smoothing factor are read from AppSettings
 * once, at construction.
 */
package com.jalreto.mcclient.service;

import android.os.Handler;

import com.jalreto.mcclient.AppSettings;

public final class WifiSignalMonitor 
{
  /**
   * These are the message codes that WifiMessageHandler switches on.
   */
  private static final int STATE_WEAK = 2;
  private static final int STATE_STRONG = 3;

  private double smoothingFactor = 0.6;

  private double rssi = 0.0;
  /**
   * This is static and starts at 0.0, so every monitor shares it. A value of zero or more means no
   * average exists yet, and the next accepted reading seeds it directly.
   */
  public static double calculatedSignalStrength;
  private final double strongSignalThreshold;
  private final double weakSignalThreshold;
  public Handler handler = new WifiMessageHandler(this);

  private static final String TAG = "WifiHandler";
  
  private static final int MIN_RSSI = -100;
  /**
   * Applied to the next averaged reading only, then reset to zero. A seeding reading neither uses
   * nor resets it.
   */
  private static double serverRecommendedHandoverCorrector;
  
  SipService sipService;
  
  /**
   * @param sipService 
   */
  public WifiSignalMonitor(final SipService sipService)
  {
    this.sipService = sipService;  
    strongSignalThreshold = AppSettings.getStrongSignalThreshold();
    weakSignalThreshold = AppSettings.getWeakSignalThreshold();
    smoothingFactor = AppSettings.getSmoothingFactor();
  }
  
  public static void setHandoverCorrector(double aCorrector)
  {
    serverRecommendedHandoverCorrector = aCorrector;
  }

  /**
   * Performs the same averaging step as updateAndCheckWeak, without the range check or the weak
   * test.
   */
  private void updateSignalStrength(double rssi)
  {
    this.rssi = rssi;
    if (calculatedSignalStrength >= 0)
    {
      calculatedSignalStrength = this.rssi; 
    }
    else
    {
      //Exponentially weighted moving average
      // y(t) = (x(t) * alpha) + (y(t-1) * (1-alpha))
      calculatedSignalStrength = 
        (this.rssi - serverRecommendedHandoverCorrector) * smoothingFactor
        + calculatedSignalStrength * (1.0 - smoothingFactor);
      serverRecommendedHandoverCorrector = 0;
    }
    AppLog.logDebug(TAG, 
      "rssi is: " + rssi 
      + " calculatedSignalStrength: " + calculatedSignalStrength
      + "; mServerRecommendedHandoverCorrector is: " + serverRecommendedHandoverCorrector);
  }

  public final boolean updateAndCheckWeak(double rssi)
  {
    boolean isWeak = false;
    // Readings below -100 leave the average untouched and are reported as not weak.
    if(!(rssi < MIN_RSSI))
    {
      this.rssi = rssi;
      // Example: with factor 0.6, average -70, reading -60 and corrector 5, the new average is
      // (-60-5)*0.6 + (-70)*0.4 = -39 - 28 = -67.
      if (calculatedSignalStrength >= 0)
      {
        calculatedSignalStrength = this.rssi; 
      }
      else
      {
        //Exponentially weighted moving average
        // y(t) = (x(t) * alpha) + (y(t-1) * (1-alpha))
        calculatedSignalStrength = 
          (this.rssi - serverRecommendedHandoverCorrector) * smoothingFactor
          + calculatedSignalStrength * (1.0 - smoothingFactor);
        serverRecommendedHandoverCorrector = 0;
      }
      AppLog.logDebug(TAG, 
        "rssi is: " + rssi 
        + " calculatedSignalStrength: " + calculatedSignalStrength
        + "; mServerRecommendedHandoverCorrector is: " + serverRecommendedHandoverCorrector);
      // The test uses the smoothed value, not the raw reading, so a single dip below the threshold
      // may not flip the result.
      if(calculatedSignalStrength < weakSignalThreshold)
      {
        isWeak = true;
      }
      else
      {
        isWeak = false;
      }
    }
    return isWeak;
  }
  
  /**
   * @param rssi is the reported signal strength
   */
  public final void reportSignal(double rssi)
  {
    AppLog.logDebug(TAG, 
        "rssi is: " + rssi
        + " calculatedSignalStrength: " + calculatedSignalStrength
        + "; mStrongSignalThreshold: " + strongSignalThreshold
        + "; mWeakSignalThreshold: " + weakSignalThreshold);
    if(rssi < MIN_RSSI)
    {
      //an out-of-range value is reported as a strong signal
      handler.sendEmptyMessage(STATE_STRONG);
    }
    else
    {
      // Between the two thresholds no message is posted at all.
      if(calculatedSignalStrength < weakSignalThreshold)
      {
        handler.sendEmptyMessage(STATE_WEAK);
      }
      else if(calculatedSignalStrength > strongSignalThreshold)
      {
        handler.sendEmptyMessage(STATE_STRONG);
      }
    }
  }
}
