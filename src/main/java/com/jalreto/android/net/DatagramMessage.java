/*
 * Adapts a java.net.DatagramPacket to the platform Datagram interface so that DatagramConnection
 * can send and receive it. Each constructor wraps exactly one packet. Only the payload accessors
 * touch it: getData, getLength, setData and getAddress read or replace the packet's buffer and
 * peer. The stream-style read and write methods do nothing and return zero, false or null, so
 * payload bytes must be handled through the array from getData or the packet from getPacket.
 */
package com.jalreto.android.net;

import com.jalreto.platform.api.io.connection.Datagram;

import java.net.DatagramPacket;
import java.net.InetAddress;

public final class DatagramMessage implements Datagram {

	/** 
	 * The adapted {@link DatagramPacket}.
	 */
	private DatagramPacket packet;

	public DatagramMessage() {
		super();
		// The full 65000-byte buffer is offered to receive, and a longer incoming datagram is cut
		// to that size. After receive, the packet length is set to the number of bytes actually
		// read.
		byte[] buf = new byte[65000];
		setPacket(new DatagramPacket(buf, buf.length));
	}
	
	private DatagramMessage(byte[] buf, int length) {
		setPacket(new DatagramPacket(buf, length));
	}
	
	public DatagramMessage(byte[] buf, int length, InetAddress address,	int port) {
		// Used for outgoing messages: the packet carries the peer address and port, as a connected
		// socket requires.
		setPacket(new DatagramPacket(buf, length, address, port));
	}
	
	private void setPacket(DatagramPacket packet) {
		this.packet = packet;
	}
	
	private DatagramPacket peekPacket() {
		return this.packet;
	}
	
	/**
	 * Returns the wrapped packet itself, so changes made through it show up in this message.
	 */
	public final DatagramPacket getPacket() {
		return this.peekPacket();
	}


	////////////////////////////////////////////////////////////////////////////
	// Datagram interface
	////////////////////////////////////////////////////////////////////////////
	
	@Override
	public final void setData(byte[] buffer, int length) {
		// Replaces the packet buffer with offset 0, which matches getOffset. length must not
		// exceed buffer.length, or DatagramPacket throws IllegalArgumentException.
		this.peekPacket().setData(buffer, 0, length);
	}

	@Override
	public final String getAddress() {
		// Builds "://" + host address + ":" + port, so a packet from port 5060 ends in ":5060".
		return (this.peekPacket() != null) ? 
				"://" + this.peekPacket().getAddress().getHostAddress() + ":" + this.peekPacket().getPort() : null;
	}

	@Override
	public final byte[] getData() {
		// Returns the whole backing array, not a copy cut to getLength; only the first getLength
		// bytes are payload.
		return (this.peekPacket() != null) ? this.peekPacket().getData() : null;
	}

	@Override
	public final int getLength() {
		return (this.peekPacket() != null) ? this.peekPacket().getLength() : 0;
	}

	@Override
	public final int getOffset() {
		return 0;
	}


	////////////////////////////
	// no-op operations
	////////////////////////////
	
	
	@Override
	public final void mark() {
		
	}

	@Override
	public final void reset() {
		
	}

	@Override
	public final void rewind() {
		
	}
	
	@Override
	public final void flush() {
		
	}
	
	@Override
	public final boolean readBoolean() {
		return false;
	}


	@Override
	public final byte readByte() {
		return 0;
	}
	
		
	@Override
	public final int readUnsignedByte() {
		return 0;
	}


	@Override
	public final char readChar() {
		return 0;
	}

	@Override
	public final double readDouble() {
		return 0;
	}


	@Override
	public final float readFloat() {
		return 0;
	}

	@Override
	public final void readFully(byte[] b) {
		
	}


	@Override
	public final void readFully(byte[] b, int off, int len) {
		
	}


	@Override
	public final int readInt() {
		return 0;
	}


	@Override
	public final String readLine() {
		return null;
	}

	@Override
	public final long readLong() {
		return 0;
	}


	@Override
	public final short readShort() {
		return 0;
	}


	@Override
	public final int readUnsignedShort() {
		return 0;
	}


	@Override
	public final String readUTF() {
		return null;
	}


	@Override
	public final int skipBytes(int n) {
		return 0;
	}

	@Override
	public final void writeBoolean(boolean v) {
		
	}


	@Override
	public final void writeByte(int v) {
		
	}


	@Override
	public final void writeBytes(String s) {
		
	}

	
	@Override
	public final void writeChar(int v) {
		
	}

	@Override
	public final void writeChars(String s) {
		
	}

	@Override
	public final void writeDouble(double v) {
		
	}

	@Override
	public final void writeFloat(float v) {
		
	}	

	@Override
	public final void writeInt(int v) {
		
	}

	@Override
	public final void writeLong(long v) {
		
	}

	@Override
	public final void writeShort(int v) {
		
	}

	@Override
	public final void writeUTF(String str) {
		
	}

	
	@Override
	public final void write(byte[] b) {
		
	}

	@Override
	public final void write(byte[] b, int off, int len) {
		
	}

	@Override
	public final void write(int b) {
		
	}
}
