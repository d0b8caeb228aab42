/*
 * Runs a sender thread that drains recorded audio from a shared RingBuffer, gathers it frame by
 * frame into bufferToSend, and sends one RTP packet through an RtpSessionTcp or RtpSessionUdp each
 * time framesPerPacket frames are gathered. Setup goes through initSession, or through configure
 * once rtpSession exists; both derive framesPerPacket, size bufferToSend, create the two reused
 * RtpPacket objects and, if stream is set, take its ring buffer. While keys queued by queueDtmf
 * are pending, each full buffer yields an RFC 2833 event packet instead of audio, and both kinds
 * share one timestamp, marker and drift state. run() loops until halt() clears running.
 */
package com.jalreto.mcclient.media;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.media.stack.RtpException;
import com.jalreto.mcclient.media.stack.RtpPacket;
import com.jalreto.mcclient.media.stack.RtpSession;
import com.jalreto.mcclient.media.stack.RtpSessionTcp;
import com.jalreto.mcclient.media.stack.RtpSessionUdp;
import com.jalreto.platform.storage.io.file.access.FileConnection;
import com.jalreto.stack.gov.nist.a.c;
import com.jalreto.stack.gov.nist.siplite.c_2;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Subclasses must assign stream before calling initSession or configure, because only then does
 * initBuffers take the ring buffer that run() clears and reads in its first steps.
 */
public abstract class AbstractRtpStreamSender extends Thread {
    public static final int PAYLOAD_PCMU = 0;
    public static final int PAYLOAD_L16 = 10;
    public static final int PAYLOAD_DYNAMIC = 96;
    public static final int PAYLOAD_DYNAMIC_ALT = 97;
    // RFC 2833 telephone event payload type
    public static final int PAYLOAD_DTMF = 101;
    public static final int DEFAULT_QUEUE_SIZE = 32;
    protected static final int SAMPLE_RATE_HZ = 8000;
    /**
     * One frame is 160 samples, which at 8000 Hz is 160 / 8000 = 0.02 s, the 20 ms frame time used
     * throughout; frameSize also defaults to 160, so a frame is counted as 160 bytes.
     */
    public static final int SAMPLES_PER_FRAME = 160;
    public static final int MAX_PACKET_BYTES = 1920;
    /**
     * Frame times per codec used by framesPerPacket(): 20 ms for payload types 0 and 96, 30 ms for
     * type 97.
     */
    public static final int PCMU_FRAME_MS = 20;
    public static final int DEFAULT_FRAME_MS = 20;
    public static final int GSM_FRAME_MS = 30;
    /**
     * Multiplier used by computeHash and scaleByPrime.
     */
    public static final int HASH_PRIME = 31;
    public static final int INT_BITS = 32;
    protected MicRecorderOutputStream stream = null;
    /** The run loop keeps going while this is true. */
    protected volatile boolean running = false;
    /**
     * Chooses the framesPerPacket divisor, the session payload size and the payload type written
     * into each audio packet; framesPerPacket() throws for any type other than 0, 96 and 97,
     * PAYLOAD_L16 included.
     */
    protected int payloadType = PAYLOAD_PCMU;
    // Write position inside bufferToSend
    protected int fillOffset = 0;
    private BufferSource sessionCallback;
    /**
     * When true the session is an RtpSessionTcp, otherwise an RtpSessionUdp.
     */
    private boolean useAlternateSession;
    private c_2 sipLiteStack;
    protected RtpSession rtpSession;
    /** Bytes taken out of the shared ring buffer in one pass of the run loop */
    protected byte[] extractBuffer;
    /**
     * Length of extractBuffer; 1920 bytes hold 12 frames of 160 bytes.
     */
    protected int streamBufferSize = MAX_PACKET_BYTES;
    protected RingBuffer streamBuffer2;
    /**
     * Generic buffer to hold audio collected from the microphone before sending as a packets.
     */
    protected byte[] bufferToSend;
    protected byte[] scratch = new byte[2];
    // Default configured values
    protected int packetDurationMs = DEFAULT_FRAME_MS;
    protected int samplesPerFrame = SAMPLES_PER_FRAME;
    protected int frameSize = SAMPLES_PER_FRAME;
    /**
     * RTP timestamp counted in samples; it grows by samplesPerFrame * framesPerPacket per packet,
     * and while it is 0 the next packet built starts the clock at startTimeMillis.
     */
    private long timestamp = 0;
    protected long startTimeMillis = 0;
    protected long expectedElapsedMs = 0;
    protected long elapsedMs = 0;
    protected long previousElapsedMs = 0;
    /**
     * Wall-clock milliseconds since the first packet minus the time the sent samples stand for;
     * above 500 ms the timestamp jumps forward.
     */
    protected long drift = 0;
    protected int catchUpFrames = 0;
    protected int channelCount = 2;
    private final FileConnection fileRecordConnection = null;
    private final DataOutputStream fileRecordStream = null;
    /**
     * When false, the next packet built, audio or DTMF, gets the marker bit and sets this true; it
     * is cleared again when a DTMF event starts and when it ends.
     */
    private boolean markerSent = false;
    /**
     * Both stay -1 until initSession or configure sets the interval and derives framesPerPacket
     * from it.
     */
    protected int packetIntervalMs = -1;
    protected int framesPerPacket = -1;
    /**
     * Set from initSession's last argument; configure leaves it unchanged.
     */
    private long ssrc = 1L;
    /**
     * Holds one FrameCounter per accepted key; only the front one is sent, and while any remain
     * the run loop sends no audio packets.
     */
    private final Vector dtmfQueue = new Vector();
    /** RFC2833 payload format: event, e/r/volume, duration */
    private final byte[] dtmfPayload = new byte[4];
    /**
     * Both packets are created once at setup and reset before each use; audioPacket is sized by
     * rtpSession.getPacketSize(), dtmfPacket by dtmfPacketSize().
     */
    protected RtpPacket audioPacket;
    protected RtpPacket dtmfPacket;
    /** Number of bytes extracted from the shared buffer that still have to be sent */
    protected int snapshotEnd = 0;
    /** 1.6 - 8.0 with a target of 1.67 */
    public static final float MIN_JITTER_FACTOR = 1.6F;
    public static final float MAX_JITTER_FACTOR = 8.0F;
    public static final float JITTER_TARGET_FACTOR = 1.6666666F;
    /**
     * Counted in frames; with the default 2 and 160-byte frames the loop turns lagging above (2 +
     * 2) * 160 = 640 pending bytes and back below 2 * 160 = 320.
     */
    protected int jitterThreshold = 2;
    public static final int JITTER_LIMIT_MS = 50;
    /**
     * Hysteresis flag: while set, each sleep is cut to half the packet interval so the backlog
     * drains.
     */
    protected boolean lagging = false;
    /**
     * Fixed RTP header length added to every packet size computed here.
     */
    public static final int RTP_HEADER_SIZE = 12;
    static protected String LOG_TAG = "RtpStreamSender";
    /**
     * Sets the frame timing to 20 ms and 160 samples, then does the full setup through
     * initSession.
     */
    private AbstractRtpStreamSender(int channelCount, int port, String destination, int destinationPort, int payloadType, int packetInterval, BufferSource sessionCallback, boolean useAlternateSession, c_2 sipLiteStack, long ssrc) throws IOException {
        super("RtpStreamSender");
        this.packetDurationMs = DEFAULT_FRAME_MS;
        this.samplesPerFrame = SAMPLES_PER_FRAME;
        this.frameSize = SAMPLES_PER_FRAME;
        initSession(channelCount, port, destination, destinationPort, payloadType, packetInterval, sessionCallback, useAlternateSession, sipLiteStack, ssrc);
    }

    /**
     * Only names the thread; initSession, or configure once rtpSession is set, must run before
     * start(), since configure reads rtpSession.getPacketSize().
     */
    public AbstractRtpStreamSender(String name) {
        super(name);

    }

    /**
     * Returns x + 1 + 31x = 32x + 1; for x = 2 that is 65.
     */
    public static int computeHash(int x) {
        return x + 1 + x * HASH_PRIME;
    }

    /**
     * Divides the interval by the codec's frame time with integer division: PCMU with 40 ms gives
     * 40 / 20 = 2, type 97 with 60 ms gives 60 / 30 = 2, and an interval shorter than the frame
     * time gives 0. Any other payload type throws IllegalArgumentException.
     */
    public static int framesPerPacket(int packetDurationMs, int payloadType) {
        int framesPerPacket = -1;
        if(payloadType == PAYLOAD_PCMU) {
            framesPerPacket = packetDurationMs / PCMU_FRAME_MS;
        } else if(payloadType == PAYLOAD_DYNAMIC) {
            framesPerPacket = packetDurationMs / DEFAULT_FRAME_MS;
        } else if(payloadType == PAYLOAD_DYNAMIC_ALT) {
            framesPerPacket = packetDurationMs / GSM_FRAME_MS;
        } else {
            throw new IllegalArgumentException("getNumFramesPerPacket(): Unknown payload type");
        }
        return framesPerPacket;
    }

    /**
     * Computes the payload size first because both session classes take it at construction, then
     * builds the TCP or UDP session from the same arguments.
     */
    private void createSession(int channelCount, int port, String destination, int destinationPort) throws IOException {
        int packetSizePayload = packetPayloadSize(framesPerPacket, payloadType);
        if(useAlternateSession) {
            rtpSession = new RtpSessionTcp(channelCount, port, destination, destinationPort, packetSizePayload, sessionCallback, sipLiteStack, packetIntervalMs, payloadType);
        } else {
            rtpSession = new RtpSessionUdp(channelCount, port, destination, destinationPort, packetSizePayload, sessionCallback, sipLiteStack, packetIntervalMs, payloadType);
        }
    }

    /**
     * Decides how long to sleep after a send from the bytes still waiting. Above (jitterThreshold
     * + 2) frames the sender counts as lagging, and it stays so until fewer than jitterThreshold
     * frames remain. Lagging sleeps half the interval (10 ms for 20 ms); otherwise it sleeps the
     * interval minus the time since packetStart, e.g. 20 - 3 = 17 ms, floored at 0.
     */
    private void pace(long packetStart, long available) {
        long currentMillis = System.currentTimeMillis();
        long period = currentMillis - packetStart;
        if(available > (jitterThreshold+2) * frameSize) {
            lagging = true;
        } else if(lagging) {
            if(available < jitterThreshold * frameSize) {
                lagging = false;
            } else if(available < frameSize) {
                lagging = false;
            }
        }
        long sleepMillis = 0;
        if(lagging) {
            sleepMillis = packetIntervalMs / 2;
        } else {
            sleepMillis = packetIntervalMs - period;
        }
        if(sleepMillis < 0) {
            sleepMillis = 0;
        }
        try {
            sleep(sleepMillis);
        } catch (InterruptedException e) {
            if (c.a) {
                AppUtils.getLog().write(
                        4,
                        "Exception in " + this.getClass().getName()
                                + " while trying to sleep: " + e.toString());
            }
        }
    }

    /**
     * Sends the packet through the RTP session.
     * @param packet RtpPacket contains the audio and timestamp packet
     */
    private void sendPacket2(RtpPacket packet) throws RtpException, IOException {
        rtpSession.sendRtpPacket(packet);
    }

    /**
     * Calculate the amount of space needed to hold the frames and RTP header.
     *
     * @return the packet size, or 0 for an unknown payload type
     */
    public static int packetPayloadSize(int samplesPerPacket, int payloadType) {
        // Header plus payload bytes: PCMU gives 12 + 160 = 172, type 97 gives 12 + 50 = 62, and
        // type 96 gives 12 + computeHash(first argument), e.g. 12 + 33 = 45 for 1; any other type
        // gives 0.
        int payloadSize = 0;
        if(payloadType == PAYLOAD_DYNAMIC) {
            payloadSize = RTP_HEADER_SIZE + computeHash(samplesPerPacket);
        } else if(payloadType == PAYLOAD_PCMU) {
            payloadSize = RTP_HEADER_SIZE + 160;
        } else if(payloadType == PAYLOAD_DYNAMIC_ALT) {
            payloadSize = RTP_HEADER_SIZE + 50;
        }
        return payloadSize;
    }

    private static int scaleByPrime( int value ) {
        return ( HASH_PRIME * value );
    }

    private static int increment( int value ) {
        return ( value + 1 );
    }

    /** Takes the shared ring buffer from the output stream and allocates the extraction buffer. */
    private void initBuffers() {
        // Without a stream nothing is assigned, and run() then has no streamBuffer2 to clear or
        // read.
        if ( this.stream != null ) {
            this.streamBuffer2 = this.stream.getBuffer();
            this.extractBuffer = new byte[streamBufferSize];
        }
    }

    /** Allocate space to hold the collected frames from audio recording. */
    private void allocFrameBuffer() {
        // Holds exactly one packet's frames, e.g. 2 * 160 = 320 bytes; the run loop sends when
        // fillOffset reaches this length.
        this.bufferToSend = new byte[ ( this.framesPerPacket * this.frameSize ) ];
    }

    private static void noOp() { 
    }

    private static int dtmfPacketSize() {
        // 12-byte header plus the 4-byte event payload gives 16 bytes.
        return RTP_HEADER_SIZE + 4;
    }

    private void writeRecording() {
        if (this.fileRecordConnection != null) {
            try {
                if ((this.payloadType == PAYLOAD_PCMU) || (this.payloadType == PAYLOAD_L16) || (this.payloadType == PAYLOAD_DYNAMIC)) {
                    this.fileRecordStream.write(this.bufferToSend);
                } else if (this.payloadType == PAYLOAD_DYNAMIC_ALT) {
                    this.fileRecordStream.write(this.bufferToSend);
                }
            } catch (Exception e) {
                if (c.a) {
                    AppUtils.getLog().write(
                            4,
                            "Failed to write outgoing audio buffer to recording file: " + e.toString());
                }
            }
        }
    }

    private void closeRecording() {
        if (this.fileRecordConnection != null) {
            try {
                this.fileRecordStream.flush();
                this.fileRecordStream.close();
            } catch (Exception e) {
                if (c.a) {
                    AppUtils.getLog().write(4, "Failed to close fileRecordStream: " + e.toString());
                }
            }
            try {
                this.fileRecordConnection.close();
            } catch (Exception e) {
                if (c.a) {
                    AppUtils.getLog().write(4, "Failed to close fileRecordConn: " + e.toString());
                }
            }
        }
    }

    /**
     * Builds the next packet into one of the two reused RtpPacket objects: an audio packet when no
     * DTMF is queued, otherwise the next step of the front DTMF event. Either way it advances the
     * shared timestamp first, so DTMF time is counted on the same clock as audio.
     */
    private RtpPacket nextPacket() {
        RtpPacket packet = null;
        if ( this.dtmfQueue.isEmpty() ) {
            // Construct the next outgoing RTP audio packet
            RtpPacket nextAudioPacket = this.audioPacket;
            // The reused packet is reset, then every header field is filled again below.
            nextAudioPacket.reset();

            // The first packet ever built starts the wall clock that drift is measured against.
            if ( this.timestamp == 0 ) {
                this.startTimeMillis = System.currentTimeMillis();
            }
            // Logical timestamp is based on samples rather than integer math of sample group duration
            this.timestamp += (this.samplesPerFrame * this.framesPerPacket);
            // timestamp / samplesPerFrame counts frames sent, and multiplying by the 20 ms frame
            // time gives the expected elapsed time. After 50 packets of one frame, timestamp is
            // 8000 and the expected time is 8000 / 160 * 20 = 1000 ms.
            this.expectedElapsedMs = (this.timestamp / this.samplesPerFrame ) * this.packetDurationMs;
            this.previousElapsedMs = this.elapsedMs;
            this.elapsedMs = (System.currentTimeMillis() - this.startTimeMillis);
            this.drift = this.elapsedMs - this.expectedElapsedMs;
            // When the wall clock runs more than 500 ms ahead, the timestamp skips the missed
            // packets. With a drift of 600 ms, one frame per packet and 20 ms frames,
            // catchUpFrames = 600 / 20 = 30 and the timestamp grows by 160 * 30 = 4800.
            if ( (this.drift > 500) ) {
                this.catchUpFrames = (int)(this.drift / (this.framesPerPacket * this.packetDurationMs ) );
                this.timestamp += (this.samplesPerFrame * this.framesPerPacket * this.catchUpFrames );
                RtpPacket.recordCatchUp( this.catchUpFrames );
            }
            nextAudioPacket.setVersion( RtpPacket.VERSION );
            nextAudioPacket.clearPadding();
            nextAudioPacket.clearExtension();
            nextAudioPacket.clearCsrcList();
            nextAudioPacket.clearOptionalFields();
            // Special field for determining start of talk-spurt
            if( !markerSent ) {
                // One packet with marker flag
                nextAudioPacket.setMarker(1);
                markerSent = true;
            } else {
                nextAudioPacket.setMarker(0);
            }
            nextAudioPacket.setPayloadType(payloadType);
            nextAudioPacket.setTimestamp( this.timestamp );
            nextAudioPacket.setSsrc( this.ssrc );

            // Each listed type sends the whole bufferToSend; a type outside these four gets no
            // payload set after reset().
            if (payloadType == PAYLOAD_PCMU) {
                nextAudioPacket.setPayload( this.bufferToSend, this.bufferToSend.length );
            } else if (payloadType == PAYLOAD_L16) {
                nextAudioPacket.setPayload( this.bufferToSend, this.bufferToSend.length );
            } else if (payloadType == PAYLOAD_DYNAMIC) {
                nextAudioPacket.setPayload(this.bufferToSend, this.bufferToSend.length);
            } else if (payloadType == PAYLOAD_DYNAMIC_ALT) {
                nextAudioPacket.setPayload(this.bufferToSend, this.bufferToSend.length );
            }
            packet = nextAudioPacket;
        } else {
            RtpPacket nextDtmfPacket = this.dtmfPacket;
            nextDtmfPacket.reset();

            if ( this.timestamp == 0 ) {
                this.startTimeMillis = System.currentTimeMillis();
            }
            // The increment is kept in its own variable because it also lengthens the DTMF event
            // duration below, catch-up included.
            int currentTimestampIncrement = (this.samplesPerFrame * this.framesPerPacket );
            this.timestamp += currentTimestampIncrement;
            this.expectedElapsedMs = (this.timestamp / this.samplesPerFrame ) * this.packetDurationMs;
            this.previousElapsedMs = this.elapsedMs;
            this.elapsedMs = (System.currentTimeMillis() - this.startTimeMillis);
            this.drift = this.elapsedMs - this.expectedElapsedMs;
            if ( (this.drift > 500) ) {
                this.catchUpFrames = (int)(this.drift / (this.framesPerPacket * this.packetDurationMs ) );
                currentTimestampIncrement += (this.samplesPerFrame * this.framesPerPacket * this.catchUpFrames );
                this.timestamp += (this.samplesPerFrame * this.framesPerPacket * this.catchUpFrames );
                RtpPacket.recordCatchUp( this.catchUpFrames );
            }

            // Vector.firstElement() throws NoSuchElementException on an empty queue; this branch
            // is taken only when the queue is non-empty.
            FrameCounter dtmfFrame = (FrameCounter)this.dtmfQueue.firstElement();
            boolean markerPacket = false;
            // A counter whose hasCount() is false marks the event's first packet: the marker is
            // re-armed and only this packet is given the current timestamp.
            if ( !dtmfFrame.hasCount() ) {
                this.markerSent = false;
                markerPacket = true;
            }

            nextDtmfPacket.setPayloadType( PAYLOAD_DTMF );
            // Byte 0 is the event code from queueDtmf, 0 to 15.
            this.dtmfPayload[ 0 ] = dtmfFrame.getPayloadType();
            // Byte 1 carries the end bit (0x80) plus volume 7 only on the packet where the counter
            // reads four.
            if ( dtmfFrame.isExactlyFour() ) {
                this.dtmfPayload[ 1 ] = (byte)0x87; // end-of-event flag with volume 7
            } else {
                this.dtmfPayload[ 1 ] = (byte)7; // volume 7
            }

            int tempTotal = dtmfFrame.getTotal();
            // Bytes 2 and 3 hold the duration so far, big-endian; a total of 480 becomes 0x01,
            // 0xE0. It is read before this packet's increment is added, so the first packet
            // reports the starting total.
            this.dtmfPayload[ 2 ] = (byte)( ( tempTotal >> 8 ) & 0xFF );
            this.dtmfPayload[ 3 ] = (byte)( tempTotal & 0xFF );

            dtmfFrame.addTotal( currentTimestampIncrement );

            nextDtmfPacket.setPayload( this.dtmfPayload, this.dtmfPayload.length );
            nextDtmfPacket.setVersion( RtpPacket.VERSION );
            nextDtmfPacket.clearPadding();
            nextDtmfPacket.clearExtension();
            nextDtmfPacket.clearCsrcList();
            nextDtmfPacket.clearOptionalFields();

            // The marker re-armed for the event's first packet lands on that packet; later steps
            // carry 0.
            if( !this.markerSent ) {
                nextDtmfPacket.setMarker(1);
                this.markerSent = true;
            } else {
                nextDtmfPacket.setMarker(0);
            }

            // Only the event's first packet is given the current timestamp here.
            if ( markerPacket ) {
                nextDtmfPacket.setTimestamp( this.timestamp );
            }

            nextDtmfPacket.setSsrc( this.ssrc );

            // Count this packet for the current event
            dtmfFrame.increment();
            // Drop the event once all its packets were generated
            if ( dtmfFrame.isAtLeastFive() ) {
                this.dtmfQueue.removeElementAt( 0 );
                this.markerSent = false; //mark the first non 2833 packet
            }
            packet = nextDtmfPacket;
        }
        return packet;
    }

    /**
     * Audio half of nextPacket as a standalone method; it advances the same timestamp, drift and
     * marker state.
     */
    private RtpPacket nextAudioPacket() {
        // Construct the next outgoing RTP audio packet
        RtpPacket nextAudioPacket = this.audioPacket;
        nextAudioPacket.reset();

        if ( this.timestamp == 0 ) {
            this.startTimeMillis = System.currentTimeMillis();
        }
        // Logical timestamp is based on samples rather than integer math of sample group duration
        this.timestamp += (this.samplesPerFrame * this.framesPerPacket);
        this.expectedElapsedMs = (this.timestamp / this.samplesPerFrame ) * this.packetDurationMs;
        this.previousElapsedMs = this.elapsedMs;
        this.elapsedMs = (System.currentTimeMillis() - this.startTimeMillis);
        this.drift = this.elapsedMs - this.expectedElapsedMs;
        if ( (this.drift > 500) ) {
            this.catchUpFrames = (int)(this.drift / (this.framesPerPacket * this.packetDurationMs ) );
            this.timestamp += (this.samplesPerFrame * this.framesPerPacket * this.catchUpFrames );
            RtpPacket.recordCatchUp( this.catchUpFrames );
        }
        nextAudioPacket.setVersion( RtpPacket.VERSION );
        nextAudioPacket.clearPadding();
        nextAudioPacket.clearExtension();
        nextAudioPacket.clearCsrcList();
        nextAudioPacket.clearOptionalFields();
        // Special field for determining start of talk-spurt
        if( !markerSent ) {
            // One packet with marker flag
            nextAudioPacket.setMarker(1);
            markerSent = true;
        } else {
            nextAudioPacket.setMarker(0);
        }
        nextAudioPacket.setPayloadType(payloadType);
        nextAudioPacket.setTimestamp( this.timestamp );
        nextAudioPacket.setSsrc( this.ssrc );

        if (payloadType == PAYLOAD_PCMU) {
            nextAudioPacket.setPayload( this.bufferToSend, this.bufferToSend.length );
        } else if (payloadType == PAYLOAD_L16) {
            nextAudioPacket.setPayload( this.bufferToSend, this.bufferToSend.length );
        } else if (payloadType == PAYLOAD_DYNAMIC) {
            nextAudioPacket.setPayload(this.bufferToSend, this.bufferToSend.length);
        } else if (payloadType == PAYLOAD_DYNAMIC_ALT) {
            nextAudioPacket.setPayload(this.bufferToSend, this.bufferToSend.length );
        }

        return nextAudioPacket;
    }

    /**
     * DTMF half of nextPacket; call it only when dtmfQueue is non-empty, since firstElement()
     * throws on an empty Vector.
     */
    private RtpPacket nextDtmfPacket() {
        RtpPacket nextDtmfPacket = this.dtmfPacket;
        nextDtmfPacket.reset();

        if ( this.timestamp == 0 ) {
            this.startTimeMillis = System.currentTimeMillis();
        }
        int currentTimestampIncrement = (this.samplesPerFrame * this.framesPerPacket );
        this.timestamp += currentTimestampIncrement;
        this.expectedElapsedMs = (this.timestamp / this.samplesPerFrame ) * this.packetDurationMs;
        this.previousElapsedMs = this.elapsedMs;
        this.elapsedMs = (System.currentTimeMillis() - this.startTimeMillis);
        this.drift = this.elapsedMs - this.expectedElapsedMs;
        if ( (this.drift > 500) ) {
            this.catchUpFrames = (int)(this.drift / (this.framesPerPacket * this.packetDurationMs ) );
            currentTimestampIncrement += (this.samplesPerFrame * this.framesPerPacket * this.catchUpFrames );
            this.timestamp += (this.samplesPerFrame * this.framesPerPacket * this.catchUpFrames );
            RtpPacket.recordCatchUp( this.catchUpFrames );
        }

        FrameCounter dtmfFrame = (FrameCounter)this.dtmfQueue.firstElement();
        boolean markerPacket = false;
        if ( !dtmfFrame.hasCount() ) {
            this.markerSent = false;
            markerPacket = true;
        }

        nextDtmfPacket.setPayloadType( PAYLOAD_DTMF );
        this.dtmfPayload[ 0 ] = dtmfFrame.getPayloadType();
        if ( dtmfFrame.isExactlyFour() ) {
            this.dtmfPayload[ 1 ] = (byte)0x87; // end-of-event flag with volume 7
        } else {
            this.dtmfPayload[ 1 ] = (byte)7; // volume 7
        }

        int tempTotal = dtmfFrame.getTotal();
        this.dtmfPayload[ 2 ] = (byte)( ( tempTotal >> 8 ) & 0xFF );
        this.dtmfPayload[ 3 ] = (byte)( tempTotal & 0xFF );

        dtmfFrame.addTotal( currentTimestampIncrement );

        nextDtmfPacket.setPayload( this.dtmfPayload, this.dtmfPayload.length );
        nextDtmfPacket.setVersion( RtpPacket.VERSION );
        nextDtmfPacket.clearPadding();
        nextDtmfPacket.clearExtension();
        nextDtmfPacket.clearCsrcList();
        nextDtmfPacket.clearOptionalFields();

        if( !this.markerSent ) {
            nextDtmfPacket.setMarker(1);
            this.markerSent = true;
        } else {
            nextDtmfPacket.setMarker(0);
        }

        if ( markerPacket ) {
            nextDtmfPacket.setTimestamp( this.timestamp );
        }

        nextDtmfPacket.setSsrc( this.ssrc );

        // Count this packet for the current event
        dtmfFrame.increment();
        // Drop the event once all its packets were generated
        if ( dtmfFrame.isAtLeastFive() ) {
            this.dtmfQueue.removeElementAt( 0 );
            this.markerSent = false; //mark the first non 2833 packet
        }
        return nextDtmfPacket;
    }

    /** Stops the run loop. */
    public final void halt() {
        // The outer loop sees this at its next check, and the frame loop also tests it, so a pass
        // ends after the frame, send and sleep in progress.
        running = false;
    }

    /**
     * Reuses the existing rtpSession for the audio packet size, so a session must already be set;
     * it creates no session and leaves ssrc unchanged.
     */
    public final void configure (int channelCount, int payloadType, int packetInterval, BufferSource sessionCallback, 
        boolean useAlternateSession, c_2 sipLiteStack) {

        this.payloadType = payloadType;
        this.packetIntervalMs = packetInterval;
        this.channelCount = channelCount;
        this.sessionCallback = sessionCallback;
        this.useAlternateSession = false;
        // Throws IllegalArgumentException for an unknown payload type, after the fields above were
        // assigned and before any buffer is touched.
        this.framesPerPacket = framesPerPacket( this.packetIntervalMs, this.payloadType );
        this.sipLiteStack = sipLiteStack;

        allocFrameBuffer();
        this.audioPacket = new RtpPacket( this.rtpSession.getPacketSize() );
        this.dtmfPacket = new RtpPacket( dtmfPacketSize() );
        initBuffers();
    }

    protected final void initSession (int channelCount, int port, String destination, int destinationPort, int payloadType, int packetInterval, BufferSource sessionCallback,
                                      boolean useAlternateSession, c_2 sipLiteStack, long liteStackSessionId) throws IOException {
        this.payloadType = payloadType;
        this.packetIntervalMs = packetInterval;
        this.channelCount = channelCount;
        this.sessionCallback = sessionCallback;
        this.useAlternateSession = useAlternateSession;
        this.framesPerPacket = framesPerPacket( this.packetIntervalMs, this.payloadType );
        this.sipLiteStack = sipLiteStack;
        this.ssrc = liteStackSessionId;

        // Must come after framesPerPacket is known; PCMU, for example, gives 172 bytes.
        int packetSizePayload = packetPayloadSize( this.framesPerPacket, this.payloadType );

        if(useAlternateSession) {
            rtpSession = new RtpSessionTcp(channelCount, port, destination, destinationPort, packetSizePayload, 
                    sessionCallback, sipLiteStack, packetIntervalMs, payloadType);
        } else {
            rtpSession = new RtpSessionUdp(channelCount, port, destination, destinationPort, packetSizePayload, 
                    sessionCallback, sipLiteStack, packetIntervalMs, payloadType);
        }

        allocFrameBuffer();
        // Set before run() starts so the loop begins active; halt() is the only place here that
        // clears it.
        this.running = true;
        if(rtpSession == null)
        	throw new RuntimeException("RtpStreamSender cannot create rtp packet because RtpSession is null");
        // The audio packet is sized from the session just built, so this step must follow the
        // session's construction.
        this.audioPacket = new RtpPacket( this.rtpSession.getPacketSize() );
        this.dtmfPacket = new RtpPacket( dtmfPacketSize() );
        initBuffers();
    }

    public final boolean queueDtmf( char dtmfKey ) {
        byte rfc2833Value = 0;
        // Character.digit gives the numeric value, so '7' becomes event 7.
        if ( Character.isDigit( dtmfKey ) ) {
            // Make into the byte value
            rfc2833Value = (byte)Character.digit( dtmfKey, 10 );
        } else {
            // Letters A to D in either case map to 12 to 15, '*' to 10 and '#' to 11; anything
            // else is logged and refused with false, leaving the queue unchanged.
            switch (dtmfKey) {
            case '*':
                rfc2833Value = 10;
                break;
            case '#':
                rfc2833Value = 11;
                break;
            case 'a' :
            case 'A' :
                rfc2833Value = 12;
                break;
            case 'b' :
            case 'B' :
                rfc2833Value = 13;
                break;
            case 'c' :
            case 'C' :
                rfc2833Value = 14;
                break;
            case 'd' :
            case 'D' :
                rfc2833Value = 15;
                break;
            default:
                if (c.a) {
                    AppUtils.getLog().write(
                            2,
                            "Warning: Invalid RFC2833 DTMF value " + dtmfKey
                                    + " detected, not adding to queue!");
                }
                return false;
            }
        }

        // Events are sent in the order queued, one at a time, each spread over several packets
        // until it is removed.
        this.dtmfQueue.addElement(new FrameCounter(rfc2833Value));
        return true;
    }

    public final RtpSession getRtpSession() {
        return this.rtpSession;
    }

    /**
     * The new value takes effect at the next send and counts frames. With 3 and 160-byte frames,
     * lagging starts above 800 pending bytes and ends below 480.
     */
    public final void setJitterThreshold(int newValue) {
        jitterThreshold = newValue;
    }

    public final void startStream() {
        this.stream.pause();
    }

    public final void stopStream() {
        this.stream.resume();
    }

    public final boolean isStreamOpen() {
        return this.stream.isPaused();
    }

    /**
     * Returns the stream whose getBuffer() ring buffer run() drains; it is null until a subclass
     * sets stream.
     */
    public final OutputStream getOutputStream() {
        return this.stream;
    }

    /**
     * Repeatedly try to send packets of audio allowing brief pauses when necessary.
     * The loop ends when the thread is halted.
     */
    @Override
    public void run() {
        // Runs the loop at Android's urgent-audio thread priority.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        //make sure the shared buffer is cleared first
        streamBuffer2.clear();
        while(running){
            try {
                int availableBytes = 0;
                int bytesToRead = 0;
                boolean readSuccess = false;
                // Holding the buffer's monitor across size() and read() keeps the count checked
                // equal to the count read, as long as writers lock the same object.
                synchronized (this.streamBuffer2) {
                    availableBytes = this.streamBuffer2.size();
                    if (availableBytes >= this.frameSize) {
                        // Only whole frames are taken: with 500 bytes waiting and 160-byte frames,
                        // 480 are read and 20 wait for the next pass.
                        bytesToRead = (availableBytes - (availableBytes % this.frameSize));
                        this.streamBuffer2.read(this.extractBuffer, bytesToRead);
                        // snapshotEnd is 0 at the start of each pass because it is reset after the
                        // frame loop, so here it becomes equal to bytesToRead.
                        this.snapshotEnd += bytesToRead;
                        readSuccess = true;
                    }
                }
                // With less than one frame waiting, the thread sleeps 1 ms and checks again.
                if (!readSuccess) {
                    if (c.e) {
                        AppUtils.getLog().debug("PcmRtpStreamSender.run() there was nothing available from the shared buffer, sleeping 10ms before rechecking.");
                    }
                    //If there was nothing available to read try again shortly
                    try {
                        Thread.sleep(1);
                    } catch(Exception e) {
                        AppUtils.log(LOG_TAG, "Exception while trying to sleep: ", e);
                    }
                    continue;
                } else {
                    if (c.e) {
                        AppUtils.getLog().debug("PcmRtpStreamSender.run() there are " + availableBytes + " bytes in shared buffer, extracted " + bytesToRead);
                    }
                }

                int bytesSent = 0;
                
                if ( (this.snapshotEnd % this.frameSize) != 0 ) {
                    if (c.a)
                        AppUtils.getLog().write(2, ("WARNING: buffer_snapshot_end is " + this.snapshotEnd + " which is not a multiple of " + this.frameSize ) );
                }

                long packetStart = 0;

                // Break up the extracted data into frame sized packets
                while ( this.snapshotEnd > bytesSent && this.running ) {
                    if ((bytesSent + this.frameSize) > this.snapshotEnd) {
                        // Abort
                        if (c.a)
                            AppUtils.getLog().write(0, (bytesSent + " + " + this.frameSize + " > " + this.snapshotEnd + ", break out of loop"));
                        break;
                    }

                    // Copy one frame from the extracted data into the send buffer
                    System.arraycopy(this.extractBuffer, bytesSent,
                            this.bufferToSend, this.fillOffset, this.frameSize);

                    // fillOffset persists across passes, so a packet can take frames from two
                    // reads: with two frames per packet, a pass holding one frame leaves it at
                    // 160, and the next frame fills the buffer and triggers the send.
                    this.fillOffset += this.frameSize;
                    // True once framesPerPacket frames have been copied into bufferToSend.
                    // The collected frames are then sent together as one packet.
                    if( this.fillOffset >= this.bufferToSend.length ) {  //packet is full
                        // Fire the packet
                        RtpPacket audioPacket = null;
                        // Same packet choice and timestamp steps as nextPacket().
                        if ( this.dtmfQueue.isEmpty() ) {
                            RtpPacket nextAudioPacket = this.audioPacket;
                            nextAudioPacket.reset();

                            if ( this.timestamp == 0 ) {
                                this.startTimeMillis = System.currentTimeMillis();
                            }
                            // Logical timestamp is based on samples rather than integer math of sample group duration
                            this.timestamp += (this.samplesPerFrame * this.framesPerPacket);
                            this.expectedElapsedMs = (this.timestamp / this.samplesPerFrame ) * this.packetDurationMs;
                            this.previousElapsedMs = this.elapsedMs;
                            this.elapsedMs = (System.currentTimeMillis() - this.startTimeMillis);
                            this.drift = this.elapsedMs - this.expectedElapsedMs;
                            if ( (this.drift > 500) ) {
                                this.catchUpFrames = (int)(this.drift / (this.framesPerPacket * this.packetDurationMs ) );
                                this.timestamp += (this.samplesPerFrame * this.framesPerPacket * this.catchUpFrames );
                                RtpPacket.recordCatchUp( this.catchUpFrames );
                            }
                            nextAudioPacket.setVersion( RtpPacket.VERSION );
                            nextAudioPacket.clearPadding();
                            nextAudioPacket.clearExtension();
                            nextAudioPacket.clearCsrcList();
                            nextAudioPacket.clearOptionalFields();
                            // Special field for determining start of talk-spurt
                            if( !markerSent ) {
                                // One packet with marker flag
                                nextAudioPacket.setMarker(1);
                                markerSent = true;
                            } else {
                                nextAudioPacket.setMarker(0);
                            }
                            nextAudioPacket.setPayloadType(payloadType);
                            nextAudioPacket.setTimestamp( this.timestamp );
                            nextAudioPacket.setSsrc( this.ssrc );

                            if (payloadType == PAYLOAD_PCMU) {
                                nextAudioPacket.setPayload( this.bufferToSend, this.bufferToSend.length );
                            } else if (payloadType == PAYLOAD_L16) {
                                nextAudioPacket.setPayload( this.bufferToSend, this.bufferToSend.length );
                            } else if (payloadType == PAYLOAD_DYNAMIC) {
                                nextAudioPacket.setPayload(this.bufferToSend, this.bufferToSend.length);
                            } else if (payloadType == PAYLOAD_DYNAMIC_ALT) {
                                nextAudioPacket.setPayload(this.bufferToSend, this.bufferToSend.length );
                            }
                            audioPacket = nextAudioPacket;
                        } else {
                            RtpPacket nextDtmfPacket = this.dtmfPacket;
                            nextDtmfPacket.reset();

                            if ( this.timestamp == 0 ) {
                                this.startTimeMillis = System.currentTimeMillis();
                            }
                            int currentTimestampIncrement = (this.samplesPerFrame * this.framesPerPacket );
                            this.timestamp += currentTimestampIncrement;
                            this.expectedElapsedMs = (this.timestamp / this.samplesPerFrame ) * this.packetDurationMs;
                            this.previousElapsedMs = this.elapsedMs;
                            this.elapsedMs = (System.currentTimeMillis() - this.startTimeMillis);
                            this.drift = this.elapsedMs - this.expectedElapsedMs;
                            if ( (this.drift > 500) ) {
                                this.catchUpFrames = (int)(this.drift / (this.framesPerPacket * this.packetDurationMs ) );
                                currentTimestampIncrement += (this.samplesPerFrame * this.framesPerPacket * this.catchUpFrames );
                                this.timestamp += (this.samplesPerFrame * this.framesPerPacket * this.catchUpFrames );
                                RtpPacket.recordCatchUp( this.catchUpFrames );
                            }

                            FrameCounter dtmfFrame = (FrameCounter)this.dtmfQueue.firstElement();
                            boolean markerPacket = false;
                            if ( !dtmfFrame.hasCount() ) {
                                this.markerSent = false;
                                markerPacket = true;
                            }

                            nextDtmfPacket.setPayloadType( PAYLOAD_DTMF );
                            this.dtmfPayload[ 0 ] = dtmfFrame.getPayloadType();
                            if ( dtmfFrame.isExactlyFour() ) {
                                this.dtmfPayload[ 1 ] = (byte)0x87; // end-of-event flag with volume 7
                            } else {
                                this.dtmfPayload[ 1 ] = (byte)7; // volume 7
                            }

                            int tempTotal = dtmfFrame.getTotal();
                            this.dtmfPayload[ 2 ] = (byte)( ( tempTotal >> 8 ) & 0xFF );
                            this.dtmfPayload[ 3 ] = (byte)( tempTotal & 0xFF );

                            dtmfFrame.addTotal( currentTimestampIncrement );

                            nextDtmfPacket.setPayload( this.dtmfPayload, this.dtmfPayload.length );
                            nextDtmfPacket.setVersion( RtpPacket.VERSION );
                            nextDtmfPacket.clearPadding();
                            nextDtmfPacket.clearExtension();
                            nextDtmfPacket.clearCsrcList();
                            nextDtmfPacket.clearOptionalFields();

                            if( !this.markerSent ) {
                                nextDtmfPacket.setMarker(1);
                                this.markerSent = true;
                            } else {
                                nextDtmfPacket.setMarker(0);
                            }

                            if ( markerPacket ) {
                                nextDtmfPacket.setTimestamp( this.timestamp );
                            }

                            nextDtmfPacket.setSsrc( this.ssrc );

                            // Count this packet for the current event
                            dtmfFrame.increment();
                            // Drop the event once all its packets were generated
                            if ( dtmfFrame.isAtLeastFive() ) {
                                this.dtmfQueue.removeElementAt( 0 );
                                this.markerSent = false; //mark the first non 2833 packet
                            }
                            audioPacket = nextDtmfPacket;
                        }
                        
                        // Stamped just before sending so that the later sleep subtracts the send
                        // time.
                        packetStart = System.currentTimeMillis();
                        try {
                            if(c.e)
                                AppUtils.getLog().debug("PcmRtpStreamSender.run() calling sendPacket()");
                            // A failed send is logged and the loop goes on; the timestamp has
                            // already advanced for the lost packet.
                            this.rtpSession.sendRtpPacket(audioPacket);
                        } catch (Exception e) {
                            if (c.a) {
                                AppUtils.getLog().write(
                                        4,
                                        "Failed to send rtp packet in "
                                                + this.getClass().getName()
                                                + " run loop: " + e.toString());
                            }
                        }
                        //Every time we send we need to check if we should immediately send more
                        //or sleep a while first so make a copy of the jitter code
                        long period = 0;
                        long sleepMillis = 0;
                        // Extracted bytes after this frame that are still to go out; with 800
                        // available and bytesSent 0, that is 800 - 160 = 640.
                        long remaining = availableBytes - (bytesSent + this.frameSize);
                        period = System.currentTimeMillis() - packetStart;
                        // Same lagging hysteresis and sleep rule as pace().
                        if(remaining > (jitterThreshold+2) * frameSize) {
                            lagging = true;
                        } else if(lagging) {
                            if(remaining < jitterThreshold * frameSize) {
                                lagging = false;
                            } else if(remaining < frameSize) {
                                lagging = false;
                            }
                        }
                        if(lagging) {
                            sleepMillis = (long) (packetIntervalMs / 2);
                        } else {
                            sleepMillis = packetIntervalMs - period;
                        }
                        if(sleepMillis < 0) {
                            sleepMillis = 0;
                        }
                        try {
                            sleep(sleepMillis);
                        } catch(InterruptedException e) {
                            if (c.a) {
                                AppUtils.getLog().write(
                                        4,
                                        "Exception in " + this.getClass().getName()
                                                + " while trying to sleep: " + e.toString());
                            }
                        }
                        // Reset after every send attempt, successful or not, so the next packet
                        // fills from the front.
                        this.fillOffset = 0;  //reset to zero for the next packet
                    }
                    bytesSent += this.frameSize;
                }

                // Every extracted frame has been handled, so the next pass starts a new snapshot.
                this.snapshotEnd = 0;
            } catch(Exception e) {
                // Any other failure is logged and the loop continues while running is true.
                AppUtils.log(LOG_TAG, "Exception in run loop: ", e);
            }
        }
        // Reached only after halt() has cleared running.
        if (c.a)
            AppUtils.getLog().write(1, (getClass().getName() + " shutting down.") );

        if (this.fileRecordConnection != null) {
            try {
                this.fileRecordStream.flush();
                this.fileRecordStream.close();
            } catch (Exception e) {
                if (c.a) {
                    AppUtils.getLog().write(4, "Failed to close fileRecordStream: " + e.toString());
                }
            }
            try {
                this.fileRecordConnection.close();
            } catch (Exception e) {
                if (c.a) {
                    AppUtils.getLog().write(4, "Failed to close fileRecordConn: " + e.toString());
                }
            }
        }
    }

}
