/*
 * Feeds JitterBuffer five consecutive frames and then one far ahead, and checks which frame is
 * polled next.
 */
package com.jalreto.mcclient.media;

import static org.junit.Assert.assertEquals;

import com.jalreto.features.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J5: the jitter buffer of the received audio. */
@RunWith(RobolectricTestRunner.class)
public class JitterBufferTest {

	/** J5: after a jump of the sequence beyond the largest gap, as when the peer restarts its stream, the buffer starts over with the new frame. */
	@Test
	public void j5_largeSequenceJumpStartsOver() {
		// Sets the context AppUtils holds before the buffer is built.
		AppUtils.setAppContext(RuntimeEnvironment.getApplication());
		final JitterBuffer buffer = new JitterBuffer(160, 20);
		for (int sequence = 1; sequence <= 5; sequence++) {
			buffer.pushFrame(sequence, new byte[160], 160);
		}
		// Sequence 5000 lies far beyond frames 1 to 5, so the buffer starts over with this frame
		// instead of returning the held ones first.
		buffer.pushFrame(5000, new byte[160], 160);
		final JitterFrame frame = buffer.pollFrame();
		assertEquals(1, frame.state);
		assertEquals(5000, frame.sequence);
	}
}
