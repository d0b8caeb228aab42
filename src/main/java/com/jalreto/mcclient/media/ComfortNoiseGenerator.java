/*
 * Produces up to 1024 samples of small random values into noiseSamples for use when no decoded
 * audio is available; callers read the array after fillNoise and use only as many samples as it
 * returns.
 */
package com.jalreto.mcclient.media;

import java.util.Random;

public final class ComfortNoiseGenerator
{
   private static final int MAX_SAMPLES = 1024;
   private static final int NOISE_RANGE = 24;
   protected short[] noiseSamples;
   private Random random;

   protected ComfortNoiseGenerator()
   {
      noiseSamples = new short[MAX_SAMPLES];
      random = new Random(System.currentTimeMillis());
   }

   protected final int fillNoise(int samples)
   {
      // Requests above 1024 are cut to 1024; the return value is the number of valid samples.
      int fillSamples = Math.min(samples, MAX_SAMPLES);
      random.setSeed(System.currentTimeMillis());
      for (int sample = 0; sample < fillSamples; sample++)
      {
         // low-level random noise around zero
         noiseSamples[sample] = (short) (random.nextInt(NOISE_RANGE) - (NOISE_RANGE / 2));
      }
      return fillSamples;
   }
}
