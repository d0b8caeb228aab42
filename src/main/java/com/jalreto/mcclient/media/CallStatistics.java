/*
 * Per-call media counters held as plain fields, with a lazily created shared instance from
 * getInstance alongside the public constructor. Outside code can construct an instance, fetch the
 * shared one, add sent bytes through incrementSentBytes and addBytes, add to the total delay and
 * reset; every other accessor is private. reset zeroes most counters and also resets the
 * JitterStats singleton, so building a new instance resets that shared state too.
 */
package com.jalreto.mcclient.media;

import com.jalreto.mcclient.AppSettings;

public final class CallStatistics
{


  private long sentPackets;
  private long lostPackets;
  private long sentBytes;
  private long receivedPackets;
  private long sentFrames;
  private long frameErrors;
  private long jitterSamples;
  private long jitterErrors;
  private long lastTimestamp;
  private long lastSent;
  private long byteCount;
  private long lastValue;
  private long bitRate;
  private long totalDelay;
  private int state;
  private int pendingCount;
  private int activeCount;
  
  /**
   * Shared instance handed out by getInstance; it stays null until the first call.
   */
  private static CallStatistics instance = null;
  

  /**
   * Setting state here is repeated by reset(), which also clears the shared JitterStats.
   */
  public CallStatistics()
  {
    
    state = 0;
    reset();
  }



  

  
    /**
     * Creates the instance on first use and returns the same object afterwards; callers clear it
     * with reset() rather than replacing it.
     */
    public static CallStatistics getInstance()
    {
      if (instance == null)
        instance = new CallStatistics();
      return instance;
    }
 
    private static void onInit()
    {
      
    }
    
    private static void onDestroy()
    {
      
    }
    
    /**
     * Divides the stored bit rate by 8 for G.711 and otherwise by about 1.667 (a factor of 0.6);
     * for example 64000 gives 8000 with G.711 and about 38400 otherwise, truncated to a long.
     */
    private long getScaledBitRate()
    {
      
      if (AppSettings.isG711Codec())
      {
        return (long)(this.bitRate / 8.0F);
      }
    
      return (long)(this.bitRate / 1.6666666F);
    
      
      
    }
    
    private long getTotalDelay()
    {
      return this.totalDelay;
    }
    
    private void setTotalDelay(long delay)
    {
      this.totalDelay = delay;
    }
    
    private void addOffset(int newOffset)
    {
      this.state += newOffset;
    }
    
    private void subtractState(int newOffset)
    {
      this.state -= newOffset;
    }
    
    private int getState()
    {
      return this.state;
    }
    
    private void setState(int value)
    {
      this.state = value;
    }
    
    private void incrementPending()
    {
      this.pendingCount += 1;
    }
    
    private int getPendingCount()
    {
      return this.pendingCount;
    }
    
    public final void incrementSentBytes()
    {
      this.sentBytes += 1L;
    }
    
    private long getSentBytes()
    {
      return this.sentBytes;
    }
    
    private void incrementSentPackets()
    {
      this.sentPackets += 1L;
    }
    
    private long getSentPackets()
    {
      return this.sentPackets;
    }
    
    /**
     * Sent frames and frame errors rise together here; resetCounters later clears frameErrors but
     * leaves sentFrames, so the two can differ.
     */
    private void incrementFrames()
    {
      this.sentFrames += 1L;
      this.frameErrors += 1L;
    }
    
    private long getSentFrames()
    {
      return this.sentFrames;
    }
    
    private long getFrameErrors()
    {
      return this.frameErrors;
    }
    
    private void incrementReceivedPackets()
    {
      this.receivedPackets += 1L;
    }
    
    private long getLastTimestamp()
    {
      return this.lastTimestamp;
    }
    
    private long getLastSent()
    {
      return this.lastSent;
    }
    
    private void setLastSent(long timestamp)
    {
      this.lastSent = timestamp;
    }
    
    private long getByteCount()
    {
      return this.byteCount;
    }
    
    private void setByteCount(long count)
    {
      this.byteCount = count;
    }
    
    private void addByteCount(int count)
    {
      this.byteCount += (long) count;
    }
    
    private void incrementByteCount()
    {
      this.byteCount += 1L;
    }
    
    private long getLastValue()
    {
      return this.lastValue;
    }
    
    private void setLastValue(long lastValue)
    {
      this.lastValue = lastValue;
    }
    
    private long getBitRate()
    {
      return this.bitRate;
    }
    
    private void setBitRate(long value)
    {
      this.bitRate = value;
    }
    
    private void incrementLost()
    {
      this.lostPackets += 1L;
    }
    
    private long getReceivedPackets()
    {
      return this.receivedPackets;
    }
    
    private long getLostPackets()
    {
      return this.lostPackets;
    }
    
    /**
     * Samples and errors rise together; resetCounters clears jitterErrors alone, leaving
     * jitterSamples.
     */
    private void incrementJitter()
    {
      this.jitterSamples += 1L;
      this.jitterErrors += 1L;
    }
    
    private long getJitterSamples()
    {
      return this.jitterSamples;
    }
    
    private long getJitterErrors()
    {
      return this.jitterErrors;
    }
    
    /**
     * Clears the error counters and state while keeping the running totals; reset() leaves
     * frameErrors and jitterErrors untouched, so those two are zeroed only here.
     */
    private void resetCounters()
    {
      this.frameErrors = 0L;
      this.jitterErrors = 0L;
      this.state = 0;
    }
    
    /**
     * Adds count to byteCount; a negative count lowers it.
     */
    public void addBytes(int count)
    {
      addByteCount(count);
    }
    public void addTotalDelay(long delay)
    {
      this.totalDelay += delay;
    }
    
    /**
     * Zeroes every counter except frameErrors and jitterErrors, then resets the shared
     * JitterStats.
     */
    public void reset()
    {
      this.sentPackets = 0L;
      this.lostPackets = 0L;
      this.sentBytes = 0L;
      this.receivedPackets = 0L;
      this.sentFrames = 0L;
      this.jitterSamples = 0L;
      this.lastTimestamp = 0L;
      this.lastSent = 0L;
      this.lastSent = 0L;
      this.byteCount = 0L;
      this.lastValue = 0L;
      this.bitRate = 0L;
      this.totalDelay = 0L;
      this.state = 0;
      this.pendingCount = 0;
      this.activeCount = 0;
      
      JitterStats.getInstance().reset();
    }
    
    private int getActiveCount()
    {
      return this.activeCount;
    }
    
    /**
     * The timestamp is stored whatever its value, but activeCount grows only for positive ones; 0
     * or a negative value is kept without being counted.
     */
    private void onPacketTimestamp(long timestamp)
    {
      this.lastTimestamp = timestamp;
      if (this.lastTimestamp > 0L)
        this.activeCount += 1;
    }  
}
