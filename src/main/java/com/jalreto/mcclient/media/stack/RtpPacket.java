/*
 * Keeps a packet in one byte array, header first, and reads or writes each header field at its bit
 * position in that array. reset drops the payload, so setPayload must follow it before getData and
 * getLength are handed to a transport. A received packet comes only from parse, which copies the
 * bytes and records where the payload starts and ends.
 */
package com.jalreto.mcclient.media.stack;

import com.jalreto.mcclient.media.CallStatistics;

import java.util.Random;

/**
 * <p><b>Title:</b> RtpPacket</p>
 * <p><b>Description:</b> <tt>com.jalreto.mcclient.media.stack.RtpPacket</tt>
 * is an RTP packet (RFC 3550) in wire form: the 12-byte header followed by the payload.
 * An outgoing packet is built in place and reused; a received one is parsed by
 * {@link #parse(byte[], int)}.
 * 
 */
public final class RtpPacket {

	// ----------------------------------------------------------------
	//                        CONSTANTS
	// ----------------------------------------------------------------

	public static final int VERSION = 2;

	private static final int HEADER_SIZE = 12;

	/**
	 * Sequence number of the next outgoing packet. It is shared by the audio and the DTMF
	 * packets of a sender and starts at a random value.
	 */
	private static int nextSequence = new Random().nextInt(0x10000);

	// Data members

	private final byte[] data;
	private int length;
	private int payloadOffset = HEADER_SIZE;
	private int payloadLength;

	/**
	 * Creates an outgoing packet.
	 *
	 * @param bufferSize room for header and payload
	 */
	public RtpPacket(int bufferSize) {
		// The buffer is never smaller than the 12-byte header, and setPayload fails with an index
		// error when header plus payload exceed it.
		data = new byte[Math.max(bufferSize, HEADER_SIZE)];
		length = HEADER_SIZE;
	}

	private RtpPacket(byte[] theData, int theLength, int thePayloadOffset, int thePayloadLength) {
		data = theData;
		length = theLength;
		payloadOffset = thePayloadOffset;
		payloadLength = thePayloadLength;
	}

	/**
	 * Parses a received packet.
	 *
	 * @return a packet over a copy of the bytes, or null if they are no RTP version 2 packet
	 */
	public static RtpPacket parse(byte[] buffer, int len) {
		// The version is the top two bits of byte 0: 0x80 gives 2 and is accepted, while 0x40
		// gives 1 and is rejected.
		if (len < HEADER_SIZE || ((buffer[0] >> 6) & 0x03) != VERSION) {
			return null;
		}
		// The low four bits count 32-bit CSRC words, so byte 0 of 0x82 gives 12 + 4 * 2 = 20. An
		// extension with length field 1 adds 4 + 4 = 8 more.
		int offset = HEADER_SIZE + 4 * (buffer[0] & 0x0F);
		if ((buffer[0] & 0x10) != 0 && offset + 4 <= len) {
			// header extension: 4 bytes, then its length in 32-bit words
			offset += 4 + 4 * (((buffer[offset + 2] & 0xFF) << 8) | (buffer[offset + 3] & 0xFF));
		}
		int end = len;
		// A padding byte of 4 ends the payload 4 bytes before len. Padding or extension values
		// that push the payload start past its end make parse return null.
		if ((buffer[0] & 0x20) != 0) {
			// the last byte counts the padding bytes
			end -= buffer[len - 1] & 0xFF;
		}
		if (offset > end) {
			return null;
		}
		// The copy lets the receiver reuse its buffer. The packet's length still counts header,
		// extension and padding.
		byte[] copy = new byte[len];
		System.arraycopy(buffer, 0, copy, 0, len);
		return new RtpPacket(copy, len, offset, end - offset);
	}

	/**
	 * Starts the next outgoing packet: gives it the next sequence number and drops the payload.
	 * The other header fields, the timestamp among them, keep their values.
	 */
	public void reset() {
		int sequence;
		synchronized (RtpPacket.class) {
			sequence = nextSequence;
			// The number wraps within 16 bits, so after 65535 the next one is 0.
			nextSequence = (nextSequence + 1) & 0xFFFF;
		}
		data[2] = (byte) (sequence >> 8);
		data[3] = (byte) sequence;
		length = HEADER_SIZE;
		payloadLength = 0;
	}

	public void setVersion(int version) {
		data[0] = (byte) ((data[0] & 0x3F) | (version << 6));
	}

	public void clearPadding() {
		data[0] &= ~0x20;
	}

	public void clearExtension() {
		data[0] &= ~0x10;
	}

	public void clearCsrcList() {
		data[0] &= ~0x0F;
	}

	/**
	 * Clears padding, extension and CSRC list together.
	 */
	public void clearOptionalFields() {
		data[0] &= 0xC0;
	}

	public void setMarker(int marker) {
		data[1] = (byte) ((data[1] & 0x7F) | ((marker & 0x01) << 7));
	}

	public void setPayloadType(int payloadType) {
		data[1] = (byte) ((data[1] & 0x80) | (payloadType & 0x7F));
	}

	public int getPayloadType() {
		return data[1] & 0x7F;
	}

	public int getSequenceNumber() {
		return ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
	}

	public void setTimestamp(long timestamp) {
		data[4] = (byte) (timestamp >> 24);
		data[5] = (byte) (timestamp >> 16);
		data[6] = (byte) (timestamp >> 8);
		data[7] = (byte) timestamp;
	}

	public void setSsrc(long ssrc) {
		data[8] = (byte) (ssrc >> 24);
		data[9] = (byte) (ssrc >> 16);
		data[10] = (byte) (ssrc >> 8);
		data[11] = (byte) ssrc;
	}

	/**
	 * Copies the payload behind the header.
	 */
	public void setPayload(byte[] payload, int len) {
		// The payload always starts at byte 12 whatever the CSRC count in byte 0 says, so the
		// header matches only while the optional fields are cleared.
		System.arraycopy(payload, 0, data, HEADER_SIZE, len);
		payloadLength = len;
		length = HEADER_SIZE + len;
	}

	/**
	 * @return a copy of the payload, starting at index 0
	 */
	public byte[] getPayload() {
		byte[] payload = new byte[payloadLength];
		System.arraycopy(data, payloadOffset, payload, 0, payloadLength);
		return payload;
	}

	public int getPayloadLength() {
		return payloadLength;
	}

	/**
	 * @return the packet bytes, header first
	 */
	public byte[] getData() {
		// Returns the backing array itself, which may be longer than the packet; only the first
		// getLength bytes belong to the packet.
		return data;
	}

	/**
	 * @return header and payload length in bytes
	 */
	public int getLength() {
		return length;
	}

	/**
	 * Counts the frames a sender skipped to catch up with real time.
	 */
	public static void recordCatchUp(int frames) {
		CallStatistics.getInstance().addTotalDelay(frames);
	}

	/**
	 * Counts a packet handed to the network.
	 */
	public static void release() {
		CallStatistics.getInstance().incrementSentBytes();
	}

}
