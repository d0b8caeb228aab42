/*
 * Base input stream for received audio. write() pushes sequenced frames into a JitterBuffer, and
 * first calls adjustFrameSize when a frame is too large. Subclasses supply sample reads, reset,
 * clearing and level. The single-byte read() is built on the three-argument read.
 */
package com.jalreto.mcclient.media;

import com.jalreto.features.AppUtils;

import java.io.IOException;
import java.io.InputStream;

public abstract class AudioBufferInputStream extends InputStream {
    protected boolean substituteActive = false;
    protected AudioProcessing audioProcessing = null;
    protected JitterBuffer jitterBuffer;
    protected String name;
    protected int frameSize;
    protected ComfortNoiseGenerator comfortNoise;
    protected final PcmConverter pcmConverter = new PcmConverter();
    /**
     * One-byte scratch array reused by read(). Because read() is synchronized, concurrent readers
     * do not share it.
     */
    private byte[] singleByte;

    public AudioBufferInputStream(JitterBuffer data, String portName, int defaultBufferSampleSize, AudioProcessing audioProcessing)
    {
        this.singleByte = new byte[1];

        this.jitterBuffer = data;
        this.name = portName;
        this.frameSize = defaultBufferSampleSize;

        this.audioProcessing = audioProcessing;

        this.comfortNoise = new ComfortNoiseGenerator();
    }

    public abstract int readSamples(short[] samplesOut, int offset, int maxCount);

    public abstract void reset();

    protected abstract void adjustFrameSize(int newSize);
    public final void write(int seq, byte[] data, int size) // write in JitterBuffer
    {
        // A payload larger than the buffer's frame size, such as 320 bytes against 160, first
        // triggers adjustFrameSize(320), and only then is the frame pushed.
        if (this.jitterBuffer.getFrameSize() < size)
        {
            if (com.jalreto.stack.gov.nist.a.c.a)
                AppUtils.getLog().log(2, "AudioBufferInputStream.write(): JitterBuffer frame size too small, must be adjusted.");
            adjustFrameSize(size);
        }

        this.jitterBuffer.pushFrame(seq, data, size);
    }

    public final void setSubstitute(boolean active)
    {
        // Only a real change flips the flag and logs. Repeating the current value does nothing.
        if (this.substituteActive != active) {
            this.substituteActive = active;
            if (this.substituteActive){
                if (com.jalreto.stack.gov.nist.a.c.a)
                    AppUtils.getLog().log(0, "AudioBufferInputStream: switching to RTP data substitute resource.");
            }
            else{
                if (com.jalreto.stack.gov.nist.a.c.a)
                    AppUtils.getLog().log(0, "AudioBufferInputStream: switching back to comfort noise RTP data substitute");
            }
        }
    }

    protected abstract void clear();

    protected abstract float getLevel();

    @Override
    public synchronized int read() throws IOException
    {
        int abyte;

        int result = read(singleByte, 0, 1);

        // Masking maps a byte such as 0xFF (-1 when signed) to 255, so it is not mistaken for the
        // -1 end-of-stream result.
        if (result == 1)
            abyte = singleByte[0] & 0xFF;
        else
            abyte = -1;

        return (abyte);

    }
}
