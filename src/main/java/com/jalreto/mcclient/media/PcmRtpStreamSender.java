/*
 * Sets up an RTP sender for PCM audio in 20 ms packets at 8000 samples per second, creates an
 * AudioPcmWriter using the stream buffer size as its push buffer, then opens the session with the
 * caller's network settings.
 */
package com.jalreto.mcclient.media;

import com.jalreto.stack.gov.nist.siplite.c_2;

import java.io.IOException;

/**
 * RTP stream sender for uncompressed PCM audio.
 */
public final class PcmRtpStreamSender extends AbstractRtpStreamSender
{
  private final static String CLAZZ = "PcmRtpStreamSender";

  static
  {
    LOG_TAG = CLAZZ;
  }

  public PcmRtpStreamSender(int localPort, int remotePort, String remoteAddress, int payloadType, int payloadLength, int codecMode, 
      BufferSource network, boolean isCompressed, c_2 params, long ssrc, AudioProcessing audioProcessing)  throws IOException
  {
    super(CLAZZ);

    this.streamBufferSize = 1920;
    this.packetDurationMs = 20;
    // 20 ms at 8000 samples per second gives 20 * 8000 / 1000 = 160.
    this.samplesPerFrame = this.packetDurationMs * 8000 / 1000;// 160
    this.frameSize = 160;

    this.stream = new AudioPcmWriter(this.streamBufferSize, audioProcessing);

    this.initSession(localPort, remotePort, remoteAddress, payloadType, payloadLength, codecMode, 
        network, isCompressed, params, ssrc);

  }

}
