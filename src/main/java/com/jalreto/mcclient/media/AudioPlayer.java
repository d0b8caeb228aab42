/*
 * Plays received call audio on a thread of its own. run() creates a streaming AudioTrack, then
 * loops: it reads samples from the shared input stream, converts them to bytes and writes them to
 * the track until halt() clears the flag. At the end it stops and releases the track.
 */
package com.jalreto.mcclient.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.jalreto.features.AppUtils;

/**
 * Playback thread: reads decoded samples of the received RTP stream and writes them to an
 * AudioTrack on the voice call stream, 8 kHz mono 16-bit.
 */
final class AudioPlayer extends Thread
{
  private static final String TAG = "AudioPlayer";
  /** Samples read at once; room for one frame of up to 120 ms. */
  private static final int READ_SAMPLES = 960;
  /** How far playback may run ahead of real time, in ms. */
  private static final int MAX_AHEAD_MS = 60;
  private final AudioBufferInputStream input;
  /**
   * Volatile because halt() is called from a thread other than the one running the loop that reads
   * it.
   */
  private volatile boolean running = true;

  AudioPlayer(AudioBufferInputStream input)
  {
    super(TAG);
    this.input = input;
  }

  final void halt()
  {
    this.running = false;
  }

  @Override
  public final void run()
  {
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
    AudioTrack track = null;
    try
    {
      int minSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
      // The buffer is at least 960 samples × 2 bytes × 2 = 3840 bytes, which is two full reads or
      // 240 ms at 8 kHz, or the platform minimum if that is larger.
      track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO,
          AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, READ_SAMPLES * 2 * 2), AudioTrack.MODE_STREAM);
      track.play();
      short[] samples = new short[READ_SAMPLES];
      byte[] bytes = new byte[READ_SAMPLES * 2];
      long start = System.currentTimeMillis();
      long playedSamples = 0;
      while (this.running)
      {
        // Whole frames from offset 0, as the receive streams decode from the start of the buffer.
        int n = this.input.readSamples(samples, 0, READ_SAMPLES);
        for (int i = 0; i < n; i++)
        {
          // Low byte first, the little-endian order in which Android takes 16-bit PCM bytes.
          bytes[2 * i] = (byte) samples[i];
          bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        if (n > 0)
          track.write(bytes, 0, 2 * n);
        playedSamples += n;
        // AudioTrack.write blocks while its buffer is full; this keeps the pace where it does not.
        long ahead = start + playedSamples / 8 - System.currentTimeMillis() - MAX_AHEAD_MS;
        // At 8 samples per ms, after 1600 samples (200 ms) with 100 ms elapsed, ahead is 200 − 100
        // − 60 = 40, so the thread sleeps 40 ms. An empty read sleeps at least 1 ms instead of
        // spinning.
        if (ahead > 0 || n == 0)
          Thread.sleep(Math.max(ahead, 1));
      }
    }
    catch (Exception e)
    {
      // An interrupt during the sleep also lands here and ends playback.
      AppUtils.log(TAG, "Exception while playing: ", e);
    }
    if (track != null)
    {
      // stop() is guarded on its own, so release() runs even when stopping fails.
      try
      {
        track.stop();
      }
      catch (Exception e)
      {
        AppUtils.log(TAG, "Exception while stopping the playback: ", e);
      }
      track.release();
    }
  }
}
