/*
 * Restores call audio on the shared AudioHandler while a call is active. It locks the handler and
 * does nothing in the idle or ringing states; otherwise it calls setCallActive2. On devices
 * flagged by needsSpeakerRefresh, it also flips the speakerphone off and back to the requested
 * state.
 */
package com.jalreto.mcclient.media;

import com.jalreto.features.AppUtils;

final class SpeakerRestoreTask implements Runnable
{
   final AudioHandler audioHandler;

   SpeakerRestoreTask(AudioHandler audioHandler)
   {
      this.audioHandler = audioHandler;
   }

   @Override
   public final void run()
   {
      // Holding the handler's lock keeps the state check and the route change together with
      // respect to other code synchronized on the handler.
      synchronized (audioHandler)
      {
         if ((audioHandler.state == AudioState.IDLE) || (audioHandler.state == AudioState.RINGING))
            // no active call, nothing to restore
            return;
         audioHandler.setCallActive2();
         if (AppUtils.needsSpeakerRefresh())
         {
            //
            // force a refresh of the speakerphone route
            //
            audioHandler.audioManager.setSpeakerphoneOn(!audioHandler.speakerphoneRequested);
            audioHandler.audioManager.setSpeakerphoneOn(audioHandler.speakerphoneRequested);
         }
      }
   }
}
