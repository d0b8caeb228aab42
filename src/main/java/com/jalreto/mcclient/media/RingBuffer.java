/*
 * Keeps a bounded FIFO of bytes in one array whose front is always index 0: reads copy from the
 * front and shift the rest down, and writes that do not fit drop the oldest bytes first. It has no
 * locking of its own; the RTP sender locks the instance around size() and read().
 */
package com.jalreto.mcclient.media;

import java.nio.BufferUnderflowException;

public final class RingBuffer
{
	private volatile int count;
	private byte[] data;
	public RingBuffer(final int maxSize)
	{
		super();
		this.data = new byte[maxSize];
	}

	private void discardHead(int index)
	{
		if(this.count < index)
		{
			throw new IllegalStateException("Cannot left shift by " + index + " when size is only " + this.count);
		}
		else
		{
			int remains  = this.count - index;
			System.arraycopy(this.data, index, this.data, 0, remains);
			this.count = remains;
			return;
		}
	}

	private void append(byte bufferAll[], int length)
	{
		this.write(bufferAll, 0, length);
	}

	private int remainingCapacity()
	{
		return this.data.length - this.count;
	}

	private void pop(byte bufferAll[], int requested)
	{
		if(requested > this.count)
		{
			throw new BufferUnderflowException();
		}
		if(requested > 0)
		{
			System.arraycopy(this.data, 0, bufferAll, 0, requested);
			discardHead(requested);
		}
	}

	private int getCount()
	{
		return this.count;
	}

	private byte[] snapshot()
	{
		byte[] copy = new byte[this.count];
		System.arraycopy(this.data, 0, copy, 0, this.count);
		return copy;
	}

	public final int size()
	{
		return this.count;
	}

	public final void read(byte result[], int requested)
	{
		if(requested > this.count)
		{
			throw new BufferUnderflowException();
		}
		if(requested > 0)
		{
			System.arraycopy(this.data, 0, result, 0, requested);
			discardHead(requested);
		}
	}

	//NOTE: Here we accept an offset in the CALLING buffer, not our ring buffer
	public final void write(final byte[] toWrite, int index, final int count)
	{
		// Input longer than the whole buffer keeps only its last data.length bytes: with a
		// capacity of 1920 and 2000 bytes written from index 0, copying starts at 80.
		if(count > this.data.length)
		{
			System.arraycopy(toWrite, (index + count - this.data.length), this.data, 0, this.data.length);
			this.count = this.data.length;
			return;
		}
		// Otherwise room is made by dropping just enough old bytes: with count 1800, writing 300
		// bytes into 120 free discards 180, leaving 1620 + 300 = 1920.
		if(count > this.remainingCapacity())
		{
            int d = count - this.remainingCapacity();
            try {
                discardHead(d);
            } catch(RuntimeException e) {
                 throw e;
            }
        }
		System.arraycopy(toWrite,   index,   this.data, this.count, count);
		this.count += count;
		return;
	}

	public final void clear()
	{
		this.count = 0;
	}


}
