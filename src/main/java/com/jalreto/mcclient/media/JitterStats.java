/*
 * Counts jitter buffer events through one shared instance: frames pushed, polls, overruns,
 * underruns and discards. JitterBuffer increments the counters, toString reports all five on one
 * line, and reset sets them to zero.
 */
package com.jalreto.mcclient.media;

public final class JitterStats
{
   private static JitterStats instance = null;
   private long framesAdded;
   private long framesRequested;
   private long overruns;
   private long underruns;
   private long discarded;

   public JitterStats()
   {

      reset();
   }
   public static JitterStats getInstance()
   {
      // Created on first use; because the constructor is public, other instances can also exist
      // apart from this one.
      if (instance == null)
      {
         instance = new JitterStats();
      }
      return instance;
   }
   private void setDiscarded(long arg)
   {
      discarded = arg;
   }
   private long getFramesAdded()
   {
      return framesAdded;
   }
   private long getFramesRequested()
   {
      return framesRequested;
   }
   private long getOverruns()
   {
      return overruns;
   }
   private long getUnderruns()
   {
      return underruns;
   }
   private long getDiscarded()
   {
      return discarded;
   }

   private void incrementDiscarded()
   {
      discarded++;
   }

   public void reset()
   {
      framesAdded = 0;
      framesRequested = 0;
      overruns = 0;
      underruns = 0;
      discarded = 0;
   }

   public void addFrameAdded()
   {
      framesAdded++;
   }

   public void addDiscarded()
   {
      discarded++;
   }

   public void addOverrun()
   {
      overruns++;
   }

   public void addRequest()
   {
      framesRequested++;
   }

   public void addUnderrun()
   {
      underruns++;
   }

   @Override
   public String toString()
   {
      return "JB frames added=" + framesAdded + ", requested=" + framesRequested + ", overruns=" + overruns + ", underruns=" + underruns + ", discarded=" + discarded;
   }
}
