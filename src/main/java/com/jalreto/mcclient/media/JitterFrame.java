/*
 * Carries one frame out of the jitter buffer: its sequence number, a payload sized to the buffer's
 * frame size, and a state code that readers check for 1 before decoding.
 */
package com.jalreto.mcclient.media;

final class JitterFrame
{
   public int sequence;
   public byte[] payload;
   public int state;// 0 = no frame, 1 = audio, 2 = cn, 3 = lost

   public JitterFrame()
   {
   }

   public JitterFrame(int resultSize)
   {
      state = JitterBuffer.TYPE_SPEECH;
      payload = new byte[resultSize];
   }

   private void copyPayload(byte[] source, int start, int length)
   {
      // never called!
      System.arraycopy(source, start, payload, 0, length);
   }
}
