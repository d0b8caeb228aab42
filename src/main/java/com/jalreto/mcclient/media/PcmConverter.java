/*
 * Converts between 16-bit linear PCM and G.711 mu-law bytes. Decoding looks up a 256-entry table
 * built once when the class loads, while encoding computes each code.
 */
package com.jalreto.mcclient.media;

/**
 * G.711 mu-law (PCMU) conversion between 16-bit linear samples and 8-bit codes.
 */
public final class PcmConverter
{
   private static final int BIAS = 0x84;
   private static final int CLIP = 32635;

   /** Linear value of each of the 256 codes. */
   private static final short[] DECODE_TABLE = new short[256];

   static
   {
      for (int code = 0; code < 256; code++)
      {
         // Codes are stored inverted. After inverting, bit 7 is the sign, bits 4–6 are the
         // exponent and bits 0–3 are the mantissa.
         int u = ~code & 0xFF;
         int exponent = (u >> 4) & 0x07;
         int mantissa = u & 0x0F;
         int magnitude = (((mantissa << 3) + BIAS) << exponent) - BIAS;
         DECODE_TABLE[code] = (short) ((u & 0x80) != 0 ? -magnitude : magnitude);
      }
   }

   /**
    * Encodes count samples from samples[offset] into out[0..count).
    */
   public final void encode(short[] samples, int offset, byte[] out, int count)
   {
      for (int i = 0; i < count; i++)
      {
         out[i] = encodeSample(samples[offset + i]);
      }
   }

   /**
    * Decodes in[0..count) into out[offset..offset + count).
    */
   public final void decode(byte[] in, short[] out, int offset, int count)
   {
      for (int i = 0; i < count; i++)
      {
         out[offset + i] = DECODE_TABLE[in[i] & 0xFF];
      }
   }

   private static byte encodeSample(int sample)
   {
      int sign = 0;
      if (sample < 0)
      {
         sample = -sample;
         sign = 0x80;
      }
      // Clipping to 32635 keeps sample + 132 at no more than 32767, so the exponent search
      // starting at bit 14 covers every value.
      if (sample > CLIP)
         sample = CLIP;
      sample += BIAS;
      int exponent = 7;
      // Finds the highest set bit from 14 down to 7. For example, 0 + 132 = 0x84 has no bit above
      // 7, so the exponent is 0, the mantissa is (132 >> 3) & 0x0F = 0, and the code is ~0 = 0xFF,
      // which the table decodes back to 0.
      for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1)
         exponent--;
      int mantissa = (sample >> (exponent + 3)) & 0x0F;
      return (byte) ~(sign | (exponent << 4) | mantissa);
   }
}
