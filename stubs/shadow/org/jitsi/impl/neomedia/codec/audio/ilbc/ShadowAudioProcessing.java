// Stand-in for the native library webrtc_audio_processing behind media.AudioProcessing, as a
// Robolectric shadow: the echo canceller hands on to WebRTC's (webrtc-java), the iLBC codec to
// libjitsi's Java coder, whose package it shares.
package org.jitsi.impl.neomedia.codec.audio.ilbc;

import com.jalreto.mcclient.media.AudioProcessing;

import dev.onvoid.webrtc.media.audio.AudioProcessingConfig;
import dev.onvoid.webrtc.media.audio.AudioProcessingStreamConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Echo canceller on 8000 Hz mono 16-bit audio in 10 ms blocks, and iLBC 20 or 30 ms frames.
 */
@Implements(AudioProcessing.class)
public class ShadowAudioProcessing {

	/** Samples of one 10 ms block, the canceller's unit. */
	private static final int BLOCK = 80;

	private dev.onvoid.webrtc.media.audio.AudioProcessing canceller;
	private AudioProcessingStreamConfig stream;
	private int delay;
	private ilbc_encoder encoder;
	private ilbc_decoder decoder;

	/** The native library is not loaded. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected int aecInit(int sampleRate, int delay, int mode) {
		// The mode argument is not used, so every mode gets the same WebRTC canceller with only
		// echo cancellation turned on, and the call always returns 0.
		canceller = new dev.onvoid.webrtc.media.audio.AudioProcessing();
		AudioProcessingConfig config = new AudioProcessingConfig();
		config.echoCanceller.enabled = true;
		canceller.applyConfig(config);
		stream = new AudioProcessingStreamConfig(sampleRate, 1);
		this.delay = delay;
		return 0;
	}

	/** Hands the played samples (buffer, offset, count) to the canceller as the far end. */
	@Implementation
	protected int aecFillFarend(short[] samples, int offset, int count) {
		int result = 0;
		// A tail shorter than 80 samples is dropped here and is not carried into the next call.
		for (int i = offset; i + BLOCK <= offset + count; i += BLOCK) {
			byte[] block = bytes(samples, i, BLOCK, BLOCK);
			result = canceller.processReverseStream(block, stream, stream, block);
		}
		return result;
	}

	/** Removes the far end's echo from the microphone's samples (buffer, offset, count) in place. */
	@Implementation
	protected int aecProcess(short[] samples, int offset, int count) {
		int result = 0;
		for (int i = offset; i + BLOCK <= offset + count; i += BLOCK) {
			byte[] block = bytes(samples, i, BLOCK, BLOCK);
			canceller.setStreamDelayMs(delay);
			result = canceller.processStream(block, stream, stream, block);
			shorts(block, samples, i, BLOCK);
		}
		return result;
	}

	@Implementation
	protected int destroy() {
		if (canceller != null) {
			canceller.dispose();
			canceller = null;
		}
		return 0;
	}

	@Implementation
	protected int ilbcInit(int frameSize, boolean floatPrecision) {
		// The floatPrecision argument is not used here.
		encoder = new ilbc_encoder(frameSize);
		decoder = new ilbc_decoder(frameSize, 1);
		return 0;
	}

	/** Encodes one frame of samples, padded with silence, into {@code out}; returns its bytes. */
	@Implementation
	protected int ilbcEncode(byte[] out, short[] samples, int offset, int count) {
		return encoder.encode(out, 0, bytes(samples, offset, count, encoder.ULP_inst.blockl), 0);
	}

	/** Decodes one frame into {@code out} at {@code offset}; returns the samples written. */
	@Implementation
	protected int ilbcDecode(short[] out, int offset, byte[] frame, int length) {
		byte[] pcm = new byte[2 * decoder.ULP_inst.blockl];
		int samples = decoder.decode(pcm, 0, frame, 0, (short) 1);
		shorts(pcm, out, offset, samples);
		return samples;
	}

	/** {@code count} samples as 16-bit little-endian bytes, in {@code size} samples' room. */
	private static byte[] bytes(short[] samples, int offset, int count, int size) {
		byte[] b = new byte[2 * size];
		for (int i = 0; i < Math.min(count, size); i++) {
			b[2 * i] = (byte) samples[offset + i];
			b[2 * i + 1] = (byte) (samples[offset + i] >> 8);
		}
		return b;
	}

	private static void shorts(byte[] b, short[] samples, int offset, int count) {
		for (int i = 0; i < count; i++) {
			samples[offset + i] = (short) ((b[2 * i] & 0xFF) | (b[2 * i + 1] << 8));
		}
	}
}
