/*
 * Declares a datagram that can be read and written field by field through DataInput and
 * DataOutput, while also exposing its raw buffer, the offset and length of the data in it, and its
 * address.
 */
package com.jalreto.platform.core.api.io;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * A datagram: a data buffer with the address it came from or goes to.
 */
public interface Datagram extends DataInput, DataOutput {

	/** Returns the address as "://host:port". */
	String getAddress();

	/** Returns the data buffer. */
	byte[] getData();

	/** Returns the number of data bytes. */
	int getLength();

	/** Returns where the data starts in the buffer. */
	int getOffset();

	/** Sets the data buffer and the number of data bytes. */
	void setData(byte[] buffer, int length);

	void mark();

	void reset();

	void rewind();

	void flush();
}
