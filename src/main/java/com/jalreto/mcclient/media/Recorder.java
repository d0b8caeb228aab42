/*
 * Captures microphone audio on its own thread, fills one fixed-size block of samples at a time and
 * passes every full block to onSamples of the output stream. The audioRecord field is shared with
 * other threads. Clearing it through clearAudioRecord ends the loop at its next pass, and halt
 * ends it through running.
 */
package com.jalreto.mcclient.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;

/**
 * Microphone capture thread: reads blocks of 8 kHz mono 16-bit samples from an AudioRecord and
 * hands each block to the encoder stream of the RTP sender. A RecordBlockChecker releases the
 * AudioRecord when a read hangs.
 */
final class Recorder extends Thread
{
  private static final String TAG = "Recorder";
  /**
   * These are set just before and just after each read and are volatile, so the RecordBlockChecker
   * thread sees how long the current read has run.
   */
  volatile long readStartTime;
  volatile long readEndTime;
  volatile AudioRecord audioRecord;
  volatile boolean running = true;
  private final MicRecorderOutputStream output;
  private final int blockSamples;

  /**
   * @param output encoder stream of the sender
   * @param blockSamples samples per block: 160 for G.711, 240 for iLBC
   */
  Recorder(MicRecorderOutputStream output, int blockSamples)
  {
    super(TAG);
    this.output = output;
    this.blockSamples = blockSamples;
  }

  final void clearAudioRecord()
  {
    this.audioRecord = null;
  }

  /** Ends the capture; the AudioRecord is released when the current read returns. */
  final void halt()
  {
    this.running = false;
  }

  @Override
  public final void run()
  {
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
    AudioRecord record = null;
    try
    {
      int minSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
      // The buffer holds at least ten blocks of 16-bit samples. For 160 samples that is 160 * 2 *
      // 10 = 3200 bytes, or 400 ms at 8 kHz, unless the device minimum is larger.
      record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000, AudioFormat.CHANNEL_IN_MONO,
          AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, this.blockSamples * 2 * 10));
      this.audioRecord = record;
      record.startRecording();
      new RecordBlockChecker(this).start();
      short[] block = new short[this.blockSamples];
      int filled = 0;
      while (this.running)
      {
        AudioRecord current = this.audioRecord;
        if (current == null)
          break;
        this.readStartTime = System.currentTimeMillis();
        // A read may return fewer samples than asked, so each read only fills the rest of the
        // block. With 240 samples, reads of 100 and then 140 make one block.
        int n = current.read(block, filled, this.blockSamples - filled);
        this.readEndTime = System.currentTimeMillis();
        if (n < 0)
        {
          AppUtils.log(TAG, "AudioRecord.read() failed: " + n, LogLevel.ERROR);
          break;
        }
        filled += n;
        if (filled == this.blockSamples)
        {
          this.output.onSamples(block, 0, filled);
          filled = 0;
        }
      }
    }
    catch (Exception e)
    {
      AppUtils.log(TAG, "Exception while recording: ", e);
    }
    this.running = false;
    // The field is read again here, so a record that clearAudioRecord already cleared is neither
    // stopped nor released by this thread.
    if (this.audioRecord != null)
    {
      try
      {
        this.audioRecord.stop();
      }
      catch (Exception e)
      {
        AppUtils.log(TAG, "Exception while stopping the recording: ", e);
      }
      this.audioRecord.release();
      this.audioRecord = null;
    }
  }
}
