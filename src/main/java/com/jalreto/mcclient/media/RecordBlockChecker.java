/*
 * Watchdog thread that waits up to 5 seconds between checks on whether its Recorder is stuck
 * inside a read. A read counts as in progress while readEndTime is earlier than readStartTime; if
 * that has lasted over 3 seconds it stops and releases the AudioRecord and clears it on the owner.
 * The thread ends once the owner is no longer running.
 */
package com.jalreto.mcclient.media;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;

final class RecordBlockChecker
  extends Thread
{
  final Recorder owner;
  private final Object lock = new Object();
  
  RecordBlockChecker(Recorder recorder)
  {
    this.owner = recorder;
  }
  
  @Override
  public final void run()
  {
    while (true)
    {
      try
      {
        while (true)
        {
          synchronized (this.lock)
          {
            this.lock.wait(5000L);
          }
          // a read has started but not yet returned
          if ((this.owner.readEndTime - this.owner.readStartTime < 0L) && (this.owner.audioRecord != null))
          {
            // A read that began 4000 ms ago passes the 3000 ms limit; one at 2500 ms is left alone
            // until a later check.
            long blockedMs = System.currentTimeMillis() - this.owner.readStartTime;
            if (blockedMs > 3000L)
            {
              AppUtils.log("Recorder", "AudioRecord.read() of Recorder " + this.owner.hashCode() + " seems to be blocking too long => releasing AudioRecord...", LogLevel.WARNING);
              try
              {
                this.owner.audioRecord.stop();
              }
              catch (Exception stopException)
              {
                AppUtils.log("Recorder", "Exception while stopping the recording: ", stopException);
              }
              if (this.owner.audioRecord != null)
              {
                this.owner.audioRecord.release();
                this.owner.clearAudioRecord();
              }
            }
            // Skips the running check, so the thread keeps watching while a read is in progress.
            continue;
          }
          
          if (!this.owner.running)
          {
            AppUtils.log("Recorder", "finishing readBlockChecker thread of Recorder " + this.owner.hashCode() + "...", LogLevel.DEBUG);
            break;
          }
        }
      }
      catch (Exception checkerException)
      {
        AppUtils.log("Recorder", "Exception in readBlockChecker of Recorder " + this.owner.hashCode() + ": ", checkerException);
        // After an exception the watch restarts if the recorder still runs; otherwise the thread
        // logs and returns.
        if (this.owner.running)
          continue;
      }
      AppUtils.log("Recorder", "readBlockChecker thread finished of Recorder " + this.owner.hashCode(), LogLevel.DEBUG);
      return;
    }
  }
}
