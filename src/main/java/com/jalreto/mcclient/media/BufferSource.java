/*
 * Supplies AudioFrame objects one after another, lets callers reread the current one, and can be
 * reset.
 */
package com.jalreto.mcclient.media;

public interface BufferSource
{
   /**
    * Reset the source.
    */
   public void reset();

   /**
    * Return the next audio frame.
    */
   public AudioFrame nextFrame();

   /**
    * Return the current audio frame.
    */
   public AudioFrame currentFrame();
}
