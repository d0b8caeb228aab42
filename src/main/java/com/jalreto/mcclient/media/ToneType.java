/*
 * Pairs each call tone with the ToneGenerator code that AudioUtil plays; DEFAULT's -1 is never
 * played and means stop.
 */
package com.jalreto.mcclient.media;

public enum ToneType
{
   DEFAULT(-1), HOLD(22), BUSY(17), RINGBACK(23), CALL_WAITING(43);

   private final int code;

   private ToneType(int code)
   {
      this.code = code;
   }

   protected final int getCode()
   {
      return code;
   }
}
