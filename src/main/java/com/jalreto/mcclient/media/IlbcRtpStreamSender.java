/*
 * Sets up the RTP sender for iLBC: 30 ms packets of 240 samples each, 50-byte frames, and an
 * IlbcEncoderStream as the audio source. It then opens the session with the caller's ports, host
 * and SIP parameters.
 */
package com.jalreto.mcclient.media;

import com.jalreto.stack.gov.nist.siplite.c_2;

import java.io.IOException;

public final class IlbcRtpStreamSender extends AbstractRtpStreamSender
{
   static
   {
      LOG_TAG = "IlbcRtpStreamSender";
   }

   public IlbcRtpStreamSender(int localPort1, int remotePort, String hostName, int bandWidthKbytes, int sessionTimeOutSeconds, int isWideBand, BufferSource bufferSource, boolean testMode, c_2 localSipParameters, long csrc, AudioProcessing processing)
         throws IOException
   {
      super("IlbcRtpStreamSender");
      streamBufferSize = 600;
      packetDurationMs = 30;
      // 30 * 8000 / 1000 = 240 samples per frame.
      samplesPerFrame = (packetDurationMs * 8000) / 1000;
      frameSize = 50;
      // streamBufferSize is assigned first because the encoder stream is built with it.
      this.stream = new IlbcEncoderStream(streamBufferSize, processing);
      initSession(localPort1, remotePort, hostName, bandWidthKbytes, sessionTimeOutSeconds, isWideBand, bufferSource, testMode, localSipParameters, csrc);
   }
}
