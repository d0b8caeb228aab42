/*
 * Supplies decoded PCM samples to the caller from a jitter buffer without blocking. readSamples
 * polls frames, stages their payloads in a byte buffer, decodes them into the caller's array,
 * feeds whole 80-sample blocks to the echo canceller as far-end audio and lets CallQualityStats
 * take a sample; when the first polled frame is not decodable it returns comfort noise instead.
 * adjustFrameSize swaps in a new JitterBuffer, while reset and clear do nothing.
 */
package com.jalreto.mcclient.media;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;

public final class PcmRtpStreamReceiver extends AudioBufferInputStream
{
  byte[] recvBuffer = null;
  private final boolean aecEnabled = AppSettings.isAecEnabled();
  
  public PcmRtpStreamReceiver(JitterBuffer jitterBuffer, String pcmSampleDebugFile, int concurrentStartStopLoad, AudioProcessing audioProcessing)
  {
    super(jitterBuffer, pcmSampleDebugFile, concurrentStartStopLoad, audioProcessing);
  }
  

  /**
   * Reads decoded samples from the jitter buffer without blocking. If no
   * decodable frame is available, noise samples are returned instead.
   */
  @Override
  public final synchronized int readSamples(short[] b, int off, int len)
  {
    
    int nRead = 0;
    
    // Argument checks follow the InputStream read contract: a null array throws, a negative length
    // throws, and zero length returns 0 before any frame is polled.
    if (b == null)
    {
      if (com.jalreto.stack.gov.nist.a.c.a)
      {
        AppUtils.getLogger().log(3, "b is null, throwing exception");
      }      
      throw new NullPointerException("b is null ");
    } 
    else if (len < 0)
    {
      throw new IndexOutOfBoundsException("len is negative");
    } 
    else if (len == 0)
    {
      if (com.jalreto.stack.gov.nist.a.c.a)
      {
        AppUtils.getLogger().log(0, "len == 0, return 0");
      }      
      return 0;
    } 
    else
    {
      // The byte staging buffer only grows; it is sized to the caller's array length so a whole
      // read still fits.
      if ((this.recvBuffer == null) || (this.recvBuffer.length < b.length))
      {
        this.recvBuffer = new byte[b.length];
      }
      
      JitterFrame jitterFrame = this.jitterBuffer.pollFrame();
      // state 1 marks a decodable frame
      boolean noFrame = false;
      if (jitterFrame.state != 1)
        noFrame = true;
      else if ((nRead + this.jitterBuffer.getFrameSize()) > len)
      {
        // no room for a whole frame
        boolean bufferOverflow = com.jalreto.stack.gov.nist.a.c.a;
        // nRead is still 0 here, so a single frame larger than len makes the call return 0.
        return nRead;
      }
      if (noFrame)
      {
        // Noise is capped at 160 samples per call, so len 320 asks for 160; the count fillNoise
        // returns is what gets copied and reported.
        int noiseLen = Math.min(len, 160);
        nRead = this.comfortNoise.fillNoise(noiseLen);
        System.arraycopy(this.comfortNoise.noiseSamples, 0, b, off, nRead);
      } 
      else
      {
        // Keeps copying frames while they stay decodable and stops once less than one frame of
        // room is left; with frame size 160 and len 480, three frames fill it and the loop breaks
        // with nRead 480.
        for (int offs = 0; jitterFrame.state == 1; jitterFrame = this.jitterBuffer.pollFrame())
        {
          int framesize = this.jitterBuffer.getFrameSize();
          
          System.arraycopy(jitterFrame.payload, 0, this.recvBuffer, offs, framesize);
          nRead += framesize;
          offs += framesize;
          if ((len - nRead) < this.jitterBuffer.getFrameSize())
            break;
        }
        this.pcmConverter.decode(this.recvBuffer, b, off, nRead);

        if (audioProcessing != null && aecEnabled)
        {
          final int numSamples = 80;
          // Only whole 80-sample blocks reach the canceller: nRead 200 passes 160 and skips the
          // last 40.
          int leftOverSamples = nRead % numSamples;
          int farendSamples = nRead - leftOverSamples;
          if (farendSamples > 0)
          {
            audioProcessing.aecFillFarend(b, off, farendSamples);
          }
        }
        
        CallQualityStats.getInstance().sampleIfDue();
      }
      return nRead;
    }
  }

  @Override
  public final void reset()
  {
  }

  /**
   * Recreates the jitter buffer for the given frame size.
   * 
   * @param framesize
   *          Framesize.
   */
  @Override
  protected final void adjustFrameSize(int framesize)
  {
    // Frames still queued in the old buffer are not carried into the new one.
    this.jitterBuffer = new JitterBuffer(framesize, 20);

  }

  @Override
  protected final void clear()
  {
  }

  @Override
  protected final float getLevel()
  {
  
    // Constant level, independent of the audio read.
    return 8.0f;
  }
}
