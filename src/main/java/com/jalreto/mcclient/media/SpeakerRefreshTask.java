/*
 * When run, reapplies the speakerphone route on the shared AudioHandler by setting the speaker to
 * the opposite state and then back.
 */
package com.jalreto.mcclient.media;

final class SpeakerRefreshTask implements Runnable
{
   final AudioHandler audioHandler;

   SpeakerRefreshTask(AudioHandler audioHandler)
   {
      this.audioHandler = audioHandler;
   }

   @Override
   public final void run()
   {
      //
      // if speakerphone is requested and no BT audio is connected,
      // toggle the speakerphone so the route is applied again
      //
      if (audioHandler.speakerphoneRequested && !audioHandler.bluetoothAudioConnected)
      {
         // Setting the current value once may change nothing, so the value is flipped first; the
         // second call leaves the speaker in the requested state.
         audioHandler.audioManager.setSpeakerphoneOn(!audioHandler.speakerphoneRequested);
         audioHandler.audioManager.setSpeakerphoneOn(audioHandler.speakerphoneRequested);
      }
   }
}
