/*
 * Encodes each block of microphone samples into one 50-byte iLBC frame and writes it to the parent
 * stream. While paused, it encodes comfort noise from the push buffer instead, so frames keep
 * flowing at the same rate. Otherwise it first applies the volume, gain and threshold settings to
 * the samples.
 */
package com.jalreto.mcclient.media;

import com.jalreto.features.AppUtils;
import com.jalreto.stack.gov.nist.a.c;

public final class IlbcEncoderStream extends MicRecorderOutputStream
{
   private final byte[] encoded;

   public IlbcEncoderStream(int pushBufferSize, AudioProcessing processing)
   {
      super(pushBufferSize, processing);
      // Reused for every block; each onSamples call writes all 50 bytes, one frame per call.
      encoded = new byte[50];
   }

   @Override
   public final void onSamples(short[] samples, int start, int numSamples)
   {
      if (paused)
      {
         if (c.e)
         {
            AppUtils.getLogger().logVerbose(getClass().getName() + " write() pushing CN frame");
         }
         int noiseLen = pushBuffer.fillNoise(numSamples);
         audioProcessing.ilbcEncode(encoded, pushBuffer.noiseSamples, 0, noiseLen);
      }
      else
      {
         int volume = AudioSettings.getVolumeLevel();
         int gain = AudioSettings.getGainLevel();
         int threshold = AudioSettings.getThresholdLevel();
         int end = start + numSamples;
         for (int p = start; p < end; p++)
         {
            // Gain is applied in place, so the caller's array is changed; the three settings are
            // read once per block, not once per sample.
            samples[p] = gainControl.applyGain(samples[p], volume, gain, threshold);
         }
         audioProcessing.ilbcEncode(encoded, samples, start, numSamples);
      }
      write(encoded, 0, 50);
   }
}
