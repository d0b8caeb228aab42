/*
 * Collects raw recorder bytes in a RingBuffer sized by the constructor argument. Every write
 * overload ends in write(byte[], int, int), which writes under the buffer's own lock and logs and
 * drops any RuntimeException. It also holds gain control, a PCM converter, a comfort noise
 * generator and the AppSettings frame size, and it declares onSamples for subclasses. The paused
 * flag is volatile, so pause() and resume() called on one thread are visible on others.
 */
package com.jalreto.mcclient.media;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;

import java.io.IOException;
import java.io.OutputStream;

public abstract class MicRecorderOutputStream extends OutputStream{
    protected volatile boolean paused = false;
    protected MicGainControl gainControl;
    protected final PcmConverter pcmConverter = new PcmConverter();
    protected AudioProcessing audioProcessing = null;
    protected int frameSize;
    protected RingBuffer ringBuffer;
    protected ComfortNoiseGenerator pushBuffer;
    protected byte[] singleByte;
    protected int bufferSize;

    public abstract void onSamples(short[] samples, int offset, int length);

    public MicRecorderOutputStream(int defaultBufferSampleSize, AudioProcessing audioProcessing)
    {
        this.pushBuffer = new ComfortNoiseGenerator();
        // The frame size comes from AppSettings. The constructor argument only sizes the ring
        // buffer.
        this.frameSize = AppSettings.getFrameSize();
        this.audioProcessing = audioProcessing;
        this.gainControl = new MicGainControl();

        this.bufferSize = defaultBufferSampleSize;
        this.singleByte = new byte[1];
        this.ringBuffer = new RingBuffer(bufferSize);
    }

    private void push(byte[] buffer, int off, int len)
    {
        if (com.jalreto.stack.gov.nist.a.c.e) {
            AppUtils.getLog().verbose(getClass().getName() + " write() pushing audio");
        }

        synchronized (this.ringBuffer)
        {
            this.ringBuffer.write(buffer, off, len);
        }
    }

    private void resetBuffer()
    {
        this.ringBuffer = new RingBuffer(this.bufferSize);
    }

    /**
     * Writers lock on this object, so readers that also lock it see whole writes.
     */
    public final RingBuffer getBuffer(){return this.ringBuffer;}

    public final void pause() {this.paused = true;}

    public final void resume(){this.paused = false;}

    @Override
    public void close() throws IOException
    {
        if (com.jalreto.stack.gov.nist.a.c.a) {
            AppUtils.getLog().log(0, getClass().getName() + " close() called");
        }
        super.close();
    }

    public final boolean isPaused()
    {
        return this.paused;
    }

    @Override
    public void write(int oneByte)
    {
        // Only the low 8 bits of the int are kept, in a scratch array shared by all single-byte
        // writes.
        this.singleByte[0] = (byte)oneByte;
        write(this.singleByte);
    }


    @Override
    public void write(byte[] byteArray)
    {
        // A null array throws here, outside the exception handling of the three-argument write.
        write(byteArray, 0, byteArray.length);
    }

    @Override
    public void write(byte[]data, int off,  int len){
        try{
            if(com.jalreto.stack.gov.nist.a.c.e)
                AppUtils.getLog().verbose("MicRecorderOutputStream write() called by recorder.  off: " + off + ", len: " + len);


            if (com.jalreto.stack.gov.nist.a.c.e) {
                AppUtils.getLog().verbose(getClass().getName() + " write() pushing audio");
            }

            synchronized (this.ringBuffer){
                ringBuffer.write(data,off, len);
            }

        }
        catch (RuntimeException e)
        {
            if(com.jalreto.stack.gov.nist.a.c.a){
                AppUtils.getLog().log(4, "Exception in MicRecorderOutputStream write(): " + e.toString());
            }
        }
    }
}
