/*
 * Tracks a count of increments and a running total for one payload type; callers test the count
 * against zero, exactly four, or the threshold of five.
 */
package com.jalreto.mcclient.media;

final class FrameCounter
{
   private final static int THRESHOLD = 5;
   private final byte payloadType;
   private int count;
   private int total;

   public FrameCounter(byte type)
   {
      payloadType = type;
      count = 0;
      total = 0;
   }

   public final void increment()
   {
      count++;
   }

   public final void addTotal(int tot)
   {
      total += tot;
   }

   public final boolean hasCount()
   {
      return count != 0;
   }

   public final boolean isExactlyFour()
   {
      return count == 4;
   }

   public final boolean isAtLeastFive()
   {
      return count >= THRESHOLD;
   }

   public final byte getPayloadType()
   {
      return payloadType;
   }

   public final int getTotal()
   {
      return total;
   }
}
