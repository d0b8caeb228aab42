/*
 * Holds one byte buffer of audio and the number of its bytes that hold data.
 */
package com.jalreto.mcclient.media;

public final class AudioFrame
{
   public byte[] data;
   public int length;

   public AudioFrame()
   {
   }

   public AudioFrame(byte[] data, int length)
   {
      this.data = data;
      this.length = length;
   }
}
