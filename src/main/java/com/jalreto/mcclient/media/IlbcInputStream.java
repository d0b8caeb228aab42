/*
 * Fills a caller's PCM buffer by decoding iLBC frames taken from the jitter buffer. When the first
 * polled frame is not audio, it returns comfort noise of up to 240 samples instead. Otherwise it
 * keeps decoding audio frames while at least 240 samples of room remain, then gives
 * CallQualityStats a chance to sample. adjustFrameSize replaces the jitter buffer with a new one
 * for the given frame size and a 30 ms frame duration.
 */
package com.jalreto.mcclient.media;

import com.jalreto.features.AppUtils;
import com.jalreto.stack.gov.nist.a.c;

public final class IlbcInputStream extends AudioBufferInputStream
{
   private static final String TAG = "IlbcAudioBufferInputStream";
   private final int requiredLength;

   public IlbcInputStream(JitterBuffer buffer, String was, int source, AudioProcessing processing)
   {
      super(buffer, was, source, processing);
      AppUtils.getPacketFrames();
      // 240 samples is 30 ms at 8000 samples per second, matching IlbcRtpStreamSender's
      // samplesPerFrame; each decode needs this much room.
      requiredLength = 240;
   }

   @Override
   public final int readSamples(short[] linearBuffer, int offset, int len)
   {
      if (linearBuffer == null)
      {
         if (c.a)
         {
            AppUtils.getLogger().log(3, "linearBuffer is null, throwing exception");
         }
         throw new NullPointerException("linearBuffer is null ");
      }
      if (len < 0)
      {
         throw new IndexOutOfBoundsException("len is negative");
      }
      if (len == 0)
      {
         if (c.a)
         {
            AppUtils.getLogger().log(0, "len == 0, return 0");
         }
         return 0;
      }
      int samplesRead = 0;
      JitterFrame frame = jitterBuffer.pollFrame();
      // State 1 marks a stored audio frame. Lost frames, frames returned while buffering, and
      // empty slots all produce comfort noise of 240 samples, or len samples when len is smaller.
      if (frame.state != 1)
      {
         boolean debug = c.a;
         int requested = Math.min(len, requiredLength);
         samplesRead = comfortNoise.fillNoise(requested);
         System.arraycopy(comfortNoise.noiseSamples, 0, linearBuffer, offset, samplesRead);
      }
      else
      {
         // With len below 240, nothing is decoded and 0 is returned, but the polled frame has
         // still been taken out of the buffer.
         if ((samplesRead + requiredLength) <= len)
         {
            do
            {
               int samples = audioProcessing.ilbcDecode(linearBuffer, offset, frame.payload, frame.payload.length);
               samplesRead += samples;
               offset += samples;
               // Example: len 720 allows three decodes of 240 each. After the third, no room
               // remains, so the loop stops without polling again.
               if ((len - samplesRead) < requiredLength)
                  break;
               frame = jitterBuffer.pollFrame();
            }
            while (frame.state == 1);
            CallQualityStats.getInstance().sampleIfDue();
         }
         else
         {
            boolean debug = c.a;
         }
      }
      return samplesRead;
   }

   @Override
   public final void reset()
   {
   }

   @Override
   protected final void adjustFrameSize(int setActualFrameSize)
   {
      // Any frames in the old buffer are dropped, and the new buffer's constructor also resets
      // CallQualityStats.
      jitterBuffer = new JitterBuffer(setActualFrameSize, 30);
   }

   @Override
   protected final void clear()
   {
   }

   @Override
   protected final float getLevel()
   {
      return 1.6666666F;
   }
}
