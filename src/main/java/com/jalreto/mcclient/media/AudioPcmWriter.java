package com.jalreto.mcclient.media;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;

/**
 * This class creates a flow stream which can recieve audio samples and then
 * processes it ready for the RTP processor to package up.
 * 
 */
public final class AudioPcmWriter extends MicRecorderOutputStream
{

  private byte[] outputBuffer = new byte[160];
  
  //AEC selected
  private boolean aecEnabled = false;
  
  public AudioPcmWriter(int pushBufferSize, AudioProcessing audioProcessing)
  {
    super(pushBufferSize, audioProcessing);
    // The AEC setting is read once here, so changing it later has no effect on this writer.
    aecEnabled = AppSettings.isAecEnabled();
  }


  /**
   * @param samples audio samples to be converted into outputBuffer
   * @param offset position within the samples where the conversion starts
   * @param length number of samples to convert
   */
  @Override
  public final void onSamples(short[] samples, int offset, int length)
  {

    
    // Push fake noise packets
    if (this.paused)
    {
      
      if (com.jalreto.stack.gov.nist.a.c.e)
      {
        AppUtils.getLogger().trace(this.getClass().getName() + " write() pushing CN frame");
      }

      // While paused, noise replaces the microphone samples, and length becomes however many noise
      // samples were actually produced.
      length = this.pushBuffer.fillNoise(length);
      pcmConverter.encode(this.pushBuffer.noiseSamples, 0, outputBuffer, length);
    }
    else
    {
      
      // Process the near end AEC signal
      if (audioProcessing != null && aecEnabled)
      {
        // The canceller only takes whole 80-sample blocks, so a tail shorter than 80 samples is
        // not echo-processed.
        final int numSamples = 80;
        int leftOverSamples = length % numSamples;
        int aecLength = length - leftOverSamples;
        if (aecLength > 0)
          audioProcessing.aecProcess(samples, offset, aecLength);
      }
      
      
      // Apply audio level settings
      int volume     = AudioSettings.getVolumeLevel();
      // Level settings are read on every call, so changes take effect from the next block onwards.
      int gain       = AudioSettings.getGainLevel();
      int threshold  = AudioSettings.getThresholdLevel();
      
      for (int i = offset; i < (offset+length); i++)
      {
        // Samples are adjusted in place inside the caller's array.
        samples[i] = gainControl.applyGain(samples[i], volume, gain, threshold);            
      }
      
      // outputBuffer holds 160 bytes, so length must stay within that for the encode and the write
      // below.
      pcmConverter.encode(samples, offset, outputBuffer, length);
    }

    // Write the converted frame
    this.write(outputBuffer, 0, length);
  }

}
