/*
 * Reorders incoming frames by sequence number in a ring of fixed-size slots. The ring is sized
 * from the configured buffer length and the frame duration. pushFrame places each packet relative
 * to nextSequence and readIndex, making room by dropping the oldest slots when needed. Once enough
 * slots are filled, it lets pollFrame start playout. pollFrame hands out one slot per call,
 * reporting underruns and gaps to JitterStats and CallQualityStats. Both entry points are
 * synchronized.
 */
package com.jalreto.mcclient.media;

import com.jalreto.mcclient.AppSettings;

public final class JitterBuffer
{
   // results of placing a frame
   public static final int RESULT_RETRY = 0;
   public static final int RESULT_STORED = 1;
   public static final int RESULT_LATE = 2;
   public static final int RESULT_DUPLICATE = 3;
   // frame types
   public static final int TYPE_SPEECH = 0;
   public static final int TYPE_COMFORT_NOISE = 1;
   public static final int TYPE_LOST = 2;
   // jitterbuffer states
   private static final int STATE_BUFFERING = 1;
   private static final int STATE_WAITING = 2;
   public static final int NO_SEQUENCE = -999;
   public static final int LATE_THRESHOLD = 100;
   public static final int MAX_GAP = 3000;
   // reset levels
   public static final int RESET_NONE = 0;
   public static final int RESET_SOFT = 1;
   public static final int RESET_HARD = 2;
   public static final int RESET_FULL = 3;
   private final int slotCount;
   private final int frameSize;
   /**
    * slotCount slots of frameSize bytes each; slot i starts at byte i * frameSize.
    */
   private final byte[] data;
   private final int[] slotOccupied;// served as a boolean...
   /**
    * The single frame object that every poll returns.
    */
   private final JitterFrame frame;
   // all pointers into the ring
   private int prefillCount;// defaults to 0
   /**
    * Ring slot that corresponds to nextSequence.
    */
   private int readIndex;// defaults to 0
   private int nextSequence;// defaults to -999
   /**
    * Span of sequence numbers from nextSequence to the highest stored one, gaps included; it is
    * not the number of stored frames.
    */
   private int bufferedCount;// defaults to 0
   private int lastSequence;// defaults to -1
   /**
    * 0 at start, STATE_BUFFERING after an underrun, and STATE_WAITING once the prefill count is
    * reached.
    */
   private volatile int state;
   private boolean talkspurt;

   public JitterBuffer(int resultSize, int frameDuration)
   {
      prefillCount = 0;
      readIndex = 0;
      nextSequence = NO_SEQUENCE;
      bufferedCount = 0;
      lastSequence = -1;
      talkspurt = false;
      CallQualityStats.getInstance().setFrameDuration(frameDuration);
      frameSize = resultSize;
      state = 0;
      // Rounds up: a 100 ms setting with 30 ms frames gives 3 slots plus 1 for the remainder, so 4
      // slots and a prefillCount of 3.
      slotCount = AppSettings.getJitterBufferSize() / frameDuration + (AppSettings.getJitterBufferSize() % frameDuration != 0 ? 1 : 0);
      data = new byte[resultSize * slotCount];
      slotOccupied = new int[slotCount];
      for (int cnt = 0; cnt < slotCount; cnt++)
      {
         slotOccupied[cnt] = 0;
      }
      // With a single slot, one stored frame is enough to start playout.
      if (slotCount > 1)
      {
         prefillCount = slotCount - 1;
      }
      else
      {
         prefillCount = 1;
      }
      frame = new JitterFrame(resultSize);
   }
   
   private void setTalkspurt(boolean ts)
   {
      talkspurt = ts;
   }

   /**
    * Maps a sequence number to a ring slot relative to nextSequence and readIndex and returns one
    * of the RESULT codes. bufferedCount grows only when the frame lies past the current span.
    */
   private int placeFrame(int sequence, byte[] payload, int length)
   {
      // sequence number wrap not implemented yet..
      if (sequence < nextSequence)
      {
         // A frame up to 99 behind counts as late and is dropped. A frame 100 or more behind is
         // taken as a jump back: nextSequence is re-anchored so the frame lands just after those
         // already buffered. Example: nextSequence 500, 2 frames buffered and sequence 10 give
         // nextSequence 8 and index 2.
         if ((nextSequence - sequence) < LATE_THRESHOLD)
         {
            return RESULT_LATE;
         }
         nextSequence = sequence - bufferedCount;
      }
      // An empty buffer starts its window at this frame.
      if (bufferedCount == 0)
      {
         nextSequence = sequence;
      }
      int index = sequence - nextSequence;
      // A frame past the ring but within MAX_GAP makes the caller free a slot and retry; a larger
      // gap empties the buffer and starts again.
      if (index >= slotCount)
      {
         if (index > MAX_GAP)
         {
            // the gap is too large, start over with an empty buffer
            clearBuffer();
            // After clearBuffer, bufferedCount is 0, so the retry stores the frame at index 0 and
            // the recursion ends.
            return placeFrame(sequence, payload, length);
         }
         return RESULT_RETRY;
      }
      // Example: readIndex 2, slotCount 4, nextSequence 100 and sequence 102 give index 2 and slot
      // 0.
      int pointer = (readIndex + index) % slotCount;
      if (slotOccupied[pointer] != 0)
      {
         return RESULT_DUPLICATE;
      }
      final int start = frameSize * pointer;
      System.arraycopy(payload, 0, data, start, length);
      slotOccupied[pointer] = 1;
      // A frame that fills a gap inside the span leaves bufferedCount as it is. One past the end
      // raises it to index + 1, so storing 103 with nextSequence 100 makes it 4.
      if (nextSequence + bufferedCount > sequence)
      {
         return RESULT_STORED;
      }
      bufferedCount = index + 1;
      return RESULT_STORED;
   }

   /**
    * Takes the readIndex slot whether or not it holds a frame and moves the window on by one; the
    * copied state tells the caller which case applies. Returns null only when empty, which
    * pollFrame rules out first.
    */
   private JitterFrame takeFrame()
   {
      if (bufferedCount > 0)
      {
         frame.state = slotOccupied[readIndex];
         int offset = readIndex * frameSize;
         // Copies the whole slot, because the frame's own length is not kept.
         System.arraycopy(data, offset, frame.payload, 0, frameSize);
         frame.sequence = nextSequence;
         slotOccupied[readIndex] = 0;
         nextSequence++;
         readIndex = (readIndex + 1) % slotCount;
         bufferedCount--;
      }
      else
      {
         // Jitterbuffer is Empty
         return null;
      }
      return frame;
   }

   private void skipSlot()
   {
      slotOccupied[readIndex] = 0;
      nextSequence++;
      readIndex = (readIndex + 1) % slotCount;
      bufferedCount--;
   }
	
   private static void onReset()
   {
      // this method is not called anywhere !!!
   }
	private static void countFrameRead()
	{
	   CallQualityStats.getInstance().countFrame();
	}

   /**
    * Only the window is emptied; state and prefillCount keep their values.
    */
   private synchronized void clearBuffer()
   {
      for (int cnt = 0; cnt < slotCount; cnt++)
      {
         slotOccupied[cnt] = 0;
      }
      readIndex = 0;
      nextSequence = -999;
      bufferedCount = 0;
   }

   private int getBufferedCount()
   {
      return bufferedCount;
   }

   private int countOccupied()
   {
      int sum = 0;
      for (int cnt = 0; cnt < slotCount; cnt++)
      {
         if (slotOccupied[cnt] == 1)
         {
            sum++;
         }
      }
      return sum;
   }

   private synchronized int getBufferedBytes()
   {
      return bufferedCount * frameSize;
   }

   private boolean isStateBuffering()
   {
      return state == STATE_BUFFERING;
   }

   private boolean isStateWaiting()
   {
      return state == STATE_WAITING;
   }

   private boolean isTalkspurt()
   {
      return talkspurt;
   }

   private void resetPrefill()
   {
      prefillCount = 1;
   }

   /**
    * Called once per frame period by the reader. An empty buffer returns state 3 and enters
    * STATE_BUFFERING. While buffering, it returns state 2 and takes nothing. Otherwise it takes
    * the next slot: state 1 with its payload, or state 0 for a gap. The frame object is reused, so
    * its contents last only until the next call.
    */
   public final synchronized JitterFrame pollFrame()
   {
      JitterFrame output = null;
      JitterStats.getInstance().addRequest();
      if (bufferedCount == 0)
      {
         // underrun: report a lost frame
         state = STATE_BUFFERING;
         frame.state = 3;
         JitterStats.getInstance().addUnderrun();
         return frame;
      }
      // if buffering, do the counters only and return a comfort noise frame
      if (state == STATE_BUFFERING)
      {
         frame.state = 2;
         JitterStats.getInstance().addUnderrun();
         return frame;
      }
      output = takeFrame();
      if (output.state == 1)
      {
         output.state = 1;
         if (talkspurt)
         {
            prefillCount = 1;
         }
         CallStatistics.getInstance().addBytes(frameSize);
         // lastSequence starts at -1, so the first frame adds nothing; after 41, receiving 44 adds
         // 2 missing frames.
         if (lastSequence >= 0)
         {
            int gap = output.sequence - lastSequence;
            if (gap > 1)
            {
               CallQualityStats.getInstance().addFrames(gap - 1);
            }
         }
         lastSequence = output.sequence;
      }
      else
      {
         // no frame stored in this slot
         output.state = 0;
         JitterStats.getInstance().addUnderrun();
         CallQualityStats.getInstance().countFrame();
      }
      return output;
   }

   /**
    * Called on the receive path with each packet's sequence number and payload. It rejects
    * payloads that do not fit a slot, then stores the frame, dropping the oldest slot each time
    * the frame lies past the ring. It starts playout once enough slots are filled.
    */
   public final synchronized void pushFrame(int sequence, byte[] payload, int length)
   {
      int packetStatus;
      JitterStats.getInstance().addFrameAdded();
      if ((payload == null) || (length < 0) || (length > frameSize) || (length > payload.length))
      {
         // frame does not fit into a slot
         JitterStats.getInstance().addDiscarded();
         return;
      }
      packetStatus = placeFrame(sequence, payload, length);
      // Each pass moves the window on by one slot and discards whatever that slot held, until the
      // frame fits or gets another result.
      while (packetStatus == RESULT_RETRY)
      {
         //
         // we had no space for the frame we are trying to place, so drop the oldest frame and try again
         //
         slotOccupied[readIndex] = 0;
         nextSequence++;
         readIndex = (readIndex + 1) % slotCount;
         bufferedCount--;
         packetStatus = placeFrame(sequence, payload, length);
         if (slotOccupied[readIndex] != 1)
            continue;
         JitterStats.getInstance().addOverrun();
      }
      if (packetStatus != RESULT_STORED)
      {
         JitterStats.getInstance().addDiscarded();
         return;
      }
      // Once playout has started, the prefill check is skipped until an underrun sets
      // STATE_BUFFERING again.
      if (state == STATE_WAITING)
      {
         return;
      }
      int occupied = 0;
      for (int cnt = 0; cnt < slotCount; cnt++)
      {
         if (slotOccupied[cnt] == 1)
         {
            occupied++;
         }
      }
      // With 4 slots, prefillCount is 3, so the third stored frame starts playout.
      if (occupied >= prefillCount)
      {
         state = STATE_WAITING;
      }
   }

   public final int getFrameSize()
   {
      return frameSize;
   }
}
