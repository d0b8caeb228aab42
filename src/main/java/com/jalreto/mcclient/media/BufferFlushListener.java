/*
 * Callback interface with a single no-argument flush method.
 */
package com.jalreto.mcclient.media;

public interface BufferFlushListener
{
   public void flush();
}
