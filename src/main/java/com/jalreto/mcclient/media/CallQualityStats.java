/*
 * Keeps one shared tally of counted frames and turns it into a moving total in milliseconds for
 * listeners. JitterBuffer calls countFrame for empty slots and addFrames for sequence gaps, and
 * calls setFrameDuration when it is built, which also clears the history. sampleIfDue runs on the
 * decode path and closes the current count at most once per second. It stores count times frame
 * duration in a five-slot ring and sends the ring's sum to every listener.
 */
package com.jalreto.mcclient.media;

import java.util.ArrayList;
import java.util.Iterator;

public final class CallQualityStats
{
   public static final int DEFAULT_WINDOW = 200;
   private static final String TAG = "CallQualityStats";
   private final static int SAMPLE_INTERVAL_MS = 5000; // length of the history window
   private final static int FRAME_DURATION_MS = 1000; // 1000 ms == 1 second

   private static CallQualityStats instance = new CallQualityStats();

   private final ArrayList listeners = new ArrayList();
   /**
    * Five slots: the 5000 ms window divided into 1000 ms samples.
    */
   private final int[] history = new int[SAMPLE_INTERVAL_MS / FRAME_DURATION_MS];

   private int currentCount;
   private int historyIndex;
   private int frameDuration; // size of a frame, in ms
   private long lastSampleTime; // when the last sample was taken

   private CallQualityStats()
   {
      reset();
   }

   public static CallQualityStats getInstance()
   {
      return instance;
   }

   private void reset()
   {
      currentCount = 0;
      historyIndex = 0;
      for (int cnt = 0; cnt < history.length; cnt++)
      {
         history[cnt] = 0;
      }
   }

   /**
    * Does the same roll as sampleIfDue but skips the time check and leaves lastSampleTime
    * unchanged.
    */
   private void rollWindow()
   {
      history[historyIndex] = currentCount * frameDuration;
      currentCount = 0;
      historyIndex++;
      if (historyIndex == history.length)
      {
         historyIndex = 0;
      }
      int sum = 0;
      for (int cnt = 0; cnt < history.length; cnt++)
      {
         sum += history[cnt];
      }

      if (!listeners.isEmpty())
      {
         Iterator iterator = listeners.iterator();
         while (iterator.hasNext())
         {
            ((JitterStatsListener) iterator.next()).onQualityUpdate(sum);
         }
      }

   }

   /**
    * Called from the JitterBuffer constructor; the reset keeps slots counted with an older frame
    * duration out of the new sums.
    */
   protected final void setFrameDuration(int duration)
   {
      frameDuration = duration;
      reset();
   }

   public final void addListener(JitterStatsListener listener)
   {
      // A listener that is already registered is not added again, so it gets one update per
      // sample.
      if (!listeners.contains(listener))
      {
         listeners.add(listener);
      }
   }

   protected final void countFrame()
   {
      currentCount++;
   }

   protected final void addFrames(int frames)
   {
      currentCount += frames;
   }

   public final void removeListener(JitterStatsListener listener)
   {
      if (listeners.contains(listener))
      {
         listeners.remove(listener);
      }
   }

   protected final void sampleIfDue()
   {
      long sampleTimer;
      // lastSampleTime starts at 0, so the first call always samples. Example: with 30 ms frames
      // and 4 frames counted in the last second, this slot gets 120; if the other slots hold 0,
      // 60, 0 and 30, listeners get 210.
      if ((sampleTimer = System.currentTimeMillis()) - lastSampleTime > FRAME_DURATION_MS)
      {
         history[historyIndex] = currentCount * frameDuration;
         currentCount = 0;
         historyIndex++;
         if (historyIndex == history.length)
         {
            historyIndex = 0;
         }
         int sum = 0;
         for (int cnt = 0; cnt < history.length; cnt++)
         {
            sum += history[cnt];
         }
         if (!listeners.isEmpty())
         {
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext())
            {
               ((JitterStatsListener) iterator.next()).onQualityUpdate(sum);
            }
         }
         lastSampleTime = sampleTimer;
      }
   }
}
