/*
 * Owns the audio of one call at a time. configure() stores the addresses, the codec and a fresh
 * SSRC. startRtp() builds, as far as the SDP direction allows, the optional native processing, the
 * RTP sender (whose session also carries the receiver), the jitter-buffered receive stream with
 * its player, and the microphone recorder. stopRtp() tears these down so that startRtp() can run
 * again. Every method that touches them is synchronized on the instance, and a non-null sender
 * marks RTP as running.
 */
package com.jalreto.mcclient.media;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.media.stack.RtpSession;
import com.jalreto.stack.gov.nist.siplite.c_2;

import java.io.IOException;
import java.util.Random;

/**
 * The audio of the current call: the RTP sender fed by the microphone, the receiver with its
 * jitter buffer, and the player. configure() sets it up for a call from the SDP; startRtp() and
 * stopRtp() start and stop it, as often as the call needs (hold, re-INVITE).
 */
public final class MediaSession
{
  private static final String TAG = "MediaSession";

  private int localPort;
  private String peerHost;
  private int peerPort;
  private int payloadType = AbstractRtpStreamSender.PAYLOAD_PCMU;
  private c_2 sipParameters;
  private boolean tcpTunneling;
  private String direction = "sendrecv";
  private long ssrc;
  /**
   * Set by configure() and cleared by stopMedia(); startMedia() does nothing while it is false.
   */
  private boolean configured;
  /**
   * Survives stopRtp(), so a mute set while RTP is stopped is applied to the next sender.
   * stopMedia() clears it.
   */
  private boolean muted;
  /**
   * Volatile because its accessors are not synchronized.
   */
  private volatile boolean notifySupported;

  private AudioProcessing processing;
  private AbstractRtpStreamSender sender;
  private AudioBufferInputStream receiveStream;
  private Recorder recorder;
  private AudioPlayer player;

  /**
   * Sets the session up for a call. The packet time of the SDP is not needed: packets are sent
   * one codec frame each (20 ms G.711, 30 ms iLBC), and received packets of any length are
   * played.
   *
   * @param localPort local RTP port offered in the SDP
   * @param peerHost host of the peer's SDP "c=" line
   * @param peerPort port of the peer's SDP "m=audio" line
   * @param payloadType 0 (PCMU) or 97 (iLBC)
   * @param sipParameters bearer of the connection
   */
  public final synchronized void configure(int localPort, String peerHost, int peerPort, int payloadType, c_2 sipParameters)
  {
    this.localPort = localPort;
    this.peerHost = peerHost;
    this.peerPort = peerPort;
    this.payloadType = payloadType;
    this.sipParameters = sipParameters;
    this.tcpTunneling = false;
    this.direction = "sendrecv";
    // Masks the signed int to an unsigned 32-bit value, so a nextInt() of −1 gives 4294967295.
    this.ssrc = new Random().nextInt() & 0xFFFFFFFFL;
    this.configured = true;
  }

  /**
   * Starts RTP with the configured addresses, unless it runs already.
   */
  public final synchronized void startRtp() throws IOException
  {
    // A running sender means RTP is already up. New addresses given to startRtp(direction, ...)
    // take effect only after stopRtp() has cleared the sender.
    if (this.sender != null)
      return;
    boolean ilbc = this.payloadType == AbstractRtpStreamSender.PAYLOAD_DYNAMIC_ALT;
    // For example, "recvonly" gives sends false and receives true: the receiver and the player
    // start, but no recorder does.
    boolean sends = !"recvonly".equals(this.direction) && !"inactive".equals(this.direction);
    boolean receives = !"sendonly".equals(this.direction) && !"inactive".equals(this.direction);
    AppUtils.log(TAG, "startRtp() " + this.direction + " to " + this.peerHost + ":" + this.peerPort + " from port " + this.localPort
        + (this.tcpTunneling ? " over TCP" : "") + ", payload type " + this.payloadType, LogLevel.DEBUG);

    // iLBC always needs the native processing. PCMU gets it only for echo cancellation, and there
    // it may come back null.
    if (ilbc || AppSettings.isAecEnabled())
      this.processing = createProcessing(ilbc);
    // The sender is created even when nothing is sent, because the receiver listens on its RTP
    // session.
    if (ilbc)
      this.sender = new IlbcRtpStreamSender(this.localPort, this.localPort, this.peerHost, this.peerPort, this.payloadType, 30,
          null, this.tcpTunneling, this.sipParameters, this.ssrc, this.processing);
    else
      this.sender = new PcmRtpStreamSender(this.localPort, this.localPort, this.peerHost, this.peerPort, this.payloadType, 20,
          null, this.tcpTunneling, this.sipParameters, this.ssrc, this.processing);
    if (this.muted)
      this.sender.startStream();

    if (receives)
    {
      if (ilbc)
        this.receiveStream = new IlbcInputStream(new JitterBuffer(50, 30), TAG, 50, this.processing);
      else
        this.receiveStream = new PcmRtpStreamReceiver(new JitterBuffer(160, 20), TAG, 160, this.processing);
      RtpSession session = this.sender.getRtpSession();
      session.addListener(new RtpReceiveHandler(this.receiveStream));
      try
      {
        // A failure to start the receiver is only logged; playback still starts and the send side
        // is still set up.
        session.startReceiver();
      }
      catch (Exception e)
      {
        AppUtils.log(TAG, "Cannot receive RTP: ", e);
      }
      startPlayback();
    }
    if (sends)
    {
      // One codec frame per read at 8 kHz: 240 samples are 30 ms of iLBC, and 160 samples are 20
      // ms of PCMU.
      this.recorder = new Recorder((MicRecorderOutputStream) this.sender.getOutputStream(), ilbc ? 240 : 160);
      this.recorder.start();
      this.sender.start();
    }
  }

  /**
   * Starts RTP with new addresses, for example from a re-INVITE.
   *
   * @param direction SDP direction as this end sends and receives: sendrecv, sendonly, recvonly
   *        or inactive
   * @param ptime packet time of the SDP; packets are sent one codec frame each
   * @param tcpTunneling true to carry RTP over a TCP connection to the peer
   */
  public final synchronized void startRtp(String direction, String peerIp, int peerPort, int ptime, boolean tcpTunneling) throws IOException
  {
    // A null direction falls back to sendrecv.
    this.direction = direction != null ? direction : "sendrecv";
    this.peerHost = peerIp;
    this.peerPort = peerPort;
    this.tcpTunneling = tcpTunneling;
    startRtp();
  }

  /**
   * Stops sender, receiver, recorder and player and closes the socket.
   */
  public final synchronized void stopRtp()
  {
    // Teardown runs in this order: playback, the microphone, then the sender and its socket. The
    // native processing goes last, after the streams that were given it have stopped.
    stopPlayback();
    if (this.recorder != null)
    {
      this.recorder.halt();
      try
      {
        // The next recorder can only open the microphone once this one has released it.
        this.recorder.join(1000);
      }
      catch (InterruptedException e)
      {
        AppUtils.log(TAG, "Interrupted while stopping the recorder: ", e);
      }
      this.recorder = null;
    }
    if (this.sender != null)
    {
      this.sender.halt();
      this.sender.getRtpSession().shutDown();
      this.sender = null;
    }
    // The receive stream belonged to the closed session, and a later startRtp() makes a new one.
    this.receiveStream = null;
    if (this.processing != null)
    {
      this.processing.destroy();
      this.processing = null;
    }
  }

  /**
   * Starts the player on the received stream.
   */
  public final synchronized void startPlayback()
  {
    // Does nothing without a receive stream or while a player is already running, so repeated
    // calls start at most one player.
    if (this.receiveStream != null && this.player == null)
    {
      this.player = new AudioPlayer(this.receiveStream);
      this.player.start();
    }
  }

  public final synchronized void stopPlayback()
  {
    if (this.player != null)
    {
      // The thread ends after its current read or sleep, and it is not waited for.
      this.player.halt();
      this.player = null;
    }
  }

  /**
   * Starts RTP of a configured call; nothing happens without one.
   */
  public final synchronized void startMedia()
  {
    if (!this.configured)
      return;
    try
    {
      startRtp();
    }
    catch (Exception e)
    {
      AppUtils.log(TAG, "Cannot start media: ", e);
    }
  }

  /**
   * Stops RTP and ends the call's configuration.
   */
  public final synchronized void stopMedia()
  {
    stopRtp();
    // After this, a call must be configured again before startMedia() does anything, and the next
    // call starts unmuted.
    this.configured = false;
    this.muted = false;
  }

  /**
   * @return whether call-through is told to the server by NOTIFY rather than INFO
   */
  public final boolean supportsNotify()
  {
    return this.notifySupported;
  }

  /**
   * Sets whether the server takes NOTIFY for call-through, for example from its Allow header.
   */
  public final void setSupportsNotify(boolean supported)
  {
    this.notifySupported = supported;
  }

  /**
   * Mutes the microphone: comfort noise is sent instead.
   */
  public final synchronized void setMute(boolean mute)
  {
    this.muted = mute;
    // Without a running sender only the flag is stored, and startRtp() applies it to the next
    // sender.
    if (this.sender != null)
    {
      // The sender's names are reversed: startStream() pauses the microphone.
      if (mute)
        this.sender.startStream();
      else
        this.sender.stopStream();
    }
  }

  public final synchronized boolean isMuted()
  {
    return this.muted;
  }

  /**
   * Sends a DTMF key as RFC 2833 telephone event.
   *
   * @return false if no RTP is sent or the key is no DTMF key
   */
  public final synchronized boolean sendDtmf(char key)
  {
    // False while RTP is stopped, since there is then no sender to queue the event on.
    return this.sender != null && this.sender.queueDtmf(key);
  }

  /**
   * Creates the native echo canceller and iLBC codec.
   *
   * @return null where the native library is missing and only echo cancellation was asked for
   * @throws IOException where the native library is missing and iLBC needs it
   */
  private static AudioProcessing createProcessing(boolean ilbc) throws IOException
  {
    try
    {
      AudioProcessing audioProcessing = new AudioProcessing();
      if (ilbc)
        audioProcessing.ilbcInit(30, false);
      return audioProcessing;
    }
    catch (LinkageError e)
    {
      // A missing native library shows up as a LinkageError such as UnsatisfiedLinkError, not as
      // an exception.
      AppUtils.log(TAG, "No native audio processing: " + e.toString(), LogLevel.WARNING);
      if (ilbc)
        throw new IOException("iLBC needs the native audio processing library");
      return null;
    }
  }
}
