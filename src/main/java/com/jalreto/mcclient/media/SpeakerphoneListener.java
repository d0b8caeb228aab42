package com.jalreto.mcclient.media;

/**
 * handles changes in speaker state
 */
public interface SpeakerphoneListener
{
   /**
    * @param newState
    *           true if speaker is on
    */
   public void onSpeakerphoneChanged(boolean newState);
}
