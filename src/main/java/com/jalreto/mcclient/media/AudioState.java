/*
 * Names the audio phases the handler moves through: idle, ringing and three call states.
 */
package com.jalreto.mcclient.media;

enum AudioState
{
   IDLE, RINGING, CALL_SPEAKER, CALL_EARPIECE, CALL_UNKNOWN
}
