/*
 * Binds the echo canceller and iLBC codec functions of the native webrtc_audio_processing library.
 * The constructor sets up the echo canceller at 8000 Hz.
 */
package com.jalreto.mcclient.media;

public class AudioProcessing {
    public AudioProcessing() {
        aecInit(8000, 200, 0);// sample rate, delay, mode
    }
    public native int aecFillFarend(short[] inAudio, int inLength, int blockDelay2);


    private native int aecInit(int sampleRate, int delay, int mode);


    public native int aecProcess(short[] inAudio, int inLength, int blockDelay);

    public native int destroy();

    public native int ilbcDecode(short[] spForOutput, int frameOffset, byte[] baForDecoding, int length);

    public native int ilbcEncode(byte[] baForEncoding, short[] audioData, int offset, int numSamplesToEncode);

    public native int ilbcInit(int frameSize, boolean floatPrecision);

    static {
        // Runs once when the class initializes, before any native method can be called.
        System.loadLibrary("webrtc_audio_processing");
    }
}
