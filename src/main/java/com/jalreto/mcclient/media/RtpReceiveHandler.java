/*
 * Feeds each received RTP packet into an audio input stream by passing its sequence number,
 * payload and payload length to the stream's write. Start, stop and timeout events are ignored.
 */
package com.jalreto.mcclient.media;

import com.jalreto.mcclient.media.stack.PacketListener;
import com.jalreto.mcclient.media.stack.RtpEvent;
import com.jalreto.mcclient.media.stack.RtpPacket;

public final class RtpReceiveHandler implements PacketListener
{
   private final AudioBufferInputStream handler;

   public RtpReceiveHandler(AudioBufferInputStream input)
   {
      handler = input;
   }

   @Override
   public final void onStart()
   {
   }

   @Override
   public final void onRtpEvent(RtpEvent event)
   {
      RtpPacket packet = event.getPacket();
      byte[] payload = packet.getPayload();
      int length = packet.getPayloadLength();
      // Packets are passed on in arrival order together with their sequence number, so ordering is
      // left to the stream.
      handler.write(packet.getSequenceNumber(), payload, length);
   }

   @Override
   public final void onStop()
   {
   }

   @Override
   public final void onTimeout()
   {
   }
}
