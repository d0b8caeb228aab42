/*
 * Tests calls through SipService against a Pbx, checking both the SIP the Pbx sees and the
 * CallCard the service starts. setUp registers the service over UDP and tearDown destroys it and
 * stops the Pbx, so each test starts registered with no calls. Outgoing tests dial the "echo"
 * extension and wait for ACK. startedCard then picks the card's intent out of the started
 * activities. Audio tests feed the shadow microphone a tone and read back RTP packets or played
 * samples.
 */
package com.jalreto.mcclient.gui.call;

import static com.jalreto.mcclient.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalreto.mcclient.TestApp;
import com.jalreto.mcclient.media.AudioProcessing;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.ui.CallIntents;
import com.nordemex.nfonclient.gui.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Callable;

import org.jitsi.impl.neomedia.codec.audio.ilbc.ShadowAudioProcessing;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import standin.Pbx;
import standin.SipMessage;

/** J3-J6: calls placed and received through SipService and shown on the call card. */
@RunWith(RobolectricTestRunner.class)
public class CallCardTest {

	private final Pbx pbx = new Pbx();

	private SipService service;

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		service = TestApp.registered(pbx, "UDP");
	}

	@After
	public void tearDown() {
		service.onDestroy();
		pbx.stop();
	}


	/** The call card the service started last, running. */
	private CallCard startedCard(final String action) {
		// Started-activity intents are queued; ones with other actions are skipped so an earlier
		// activity is not built as the card.
		Intent intent = shadowOf(app).getNextStartedActivity();
		while (intent != null && !action.equals(intent.getAction())) {
			intent = shadowOf(app).getNextStartedActivity();
		}
		// Only create() runs, which is enough for findViewById and clicks.
		return Robolectric.buildActivity(CallCard.class, intent).create().get();
	}

	private static String state(final CallCard card) {
		return ((TextView) card.findViewById(R.id.call_card_state)).getText().toString();
	}

	private void setting(final String key, final String value) {
		// Settings are stored as strings, so "true" for Echo-Cancel is written as text too.
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putString(key, value).commit();
	}

	/** Has the microphone record a 500 Hz tone in real time. */
	private static void recordTone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// n survives between reads, so the sine goes on from where the last buffer ended
			// instead of restarting at phase zero.
			private int n;

			@Override
			public int readInShortArray(final short[] data, final int offset, final int size, final boolean blocking) {
				for (int i = 0; i < size; i++, n++) {
					// At 8000 samples a second a 500 Hz tone repeats every 16 samples, with a peak
					// of 8000.
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 500 * n / 8000));
				}
				try {
					// Sleeps as long as the samples last at 8000 Hz, size/8 ms: a 160-sample read
					// waits 20 ms, so audio arrives in real time.
					Thread.sleep(size / 8);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
	}

	private Pbx.Call dialEcho() throws Exception {
		service.dial("echo");
		// ACK completes the INVITE exchange, so the call is up once the Pbx counts one; the first
		// Pbx call is this one.
		assertTrue(await(() -> pbx.count("ACK") > 0));
		return pbx.calls().get(0);
	}

	/** J3: a call to the echo extension shows the card in call; its end button sends BYE. */
	@Test
	public void j3_placesCallAndHangsUp() throws Exception {
		dialEcho();
		final CallCard card = startedCard(CallIntents.ACTION_OUTGOING_CALL_STARTED);
		assertEquals("echo", ((TextView) card.findViewById(R.id.call_card_number)).getText().toString());
		assertEquals(card.getString(R.string.call_card_state_in_call), state(card));
		card.findViewById(R.id.call_card_end).performClick();
		assertTrue(await(() -> pbx.count("BYE") == 1));
		assertTrue(await(() -> card.isFinishing()));
	}

	/** J3: in debug mode the card shows the states of the card and of the SIP call. */
	@Test
	public void j3_debugTextShownInDebugMode() throws Exception {
		// The static flag is set before dialing so the card shows its debug text.
		com.jalreto.stack.gov.nist.debug.DebugFlags.DEBUG = true;
		dialEcho();
		final CallCard card = startedCard(CallIntents.ACTION_OUTGOING_CALL_STARTED);
		final TextView debug = (TextView) card.findViewById(R.id.txtCallCardDebug);
		assertTrue(await(() -> debug.getVisibility() == View.VISIBLE));
		assertEquals("IN_CALL / " + com.jalreto.mcclient.sip.CallStateMachine.STATE_CALL_IN_PROGRESS,
				debug.getText().toString());
	}

	/** J3: ending a call that still rings sends CANCEL. */
	@Test
	public void j3_cancelsRingingCall() throws Exception {
		// The ring extension leaves the call unanswered, so the card shows dialing and the end
		// button must cancel.
		service.dial("ring");
		final CallCard card = startedCard(CallIntents.ACTION_OUTGOING_CALL_STARTED);
		assertEquals(card.getString(R.string.call_card_state_dialing), state(card));
		assertTrue(await(() -> pbx.calls().size() == 1));
		card.findViewById(R.id.call_card_end).performClick();
		assertTrue(await(() -> pbx.count("CANCEL") == 1));
		assertTrue(await(() -> card.isFinishing()));
	}

	/** J4: an incoming call rings on the card; accept answers it with 200 in the dialog of its 180, the next one is rejected with 486. */
	@Test
	public void j4_acceptsAndRejectsIncomingCalls() throws Exception {
		final Pbx.Call call = pbx.call("100", "200");
		assertTrue(await(() -> call.statuses().contains(180)));
		CallCard card = startedCard(CallIntents.ACTION_INCOMING_CALL_RECEIVED);
		assertEquals(card.getString(R.string.call_card_state_incoming), state(card));
		assertEquals(View.VISIBLE, card.findViewById(R.id.call_card_accept).getVisibility());
		card.findViewById(R.id.call_card_accept).performClick();
		assertEquals(200, call.awaitFinal(5000));
		// The To tag of the 200 equals the 180's, so the answer is in the dialog the 180 opened.
		assertEquals(call.ringingTag(), SipMessage.param(call.answer().get("To"), "tag"));
		assertTrue(await(() -> state(card).equals(card.getString(R.string.call_card_state_in_call))));
		call.bye();
		assertTrue(await(() -> card.isFinishing()));

		final Pbx.Call second = pbx.call("100", "300");
		assertTrue(await(() -> second.statuses().contains(180)));
		final CallCard secondCard = startedCard(CallIntents.ACTION_INCOMING_CALL_RECEIVED);
		secondCard.findViewById(R.id.call_card_end).performClick();
		// Ending an incoming call that was not accepted rejects it with 486.
		assertEquals(486, second.awaitFinal(5000));
	}

	/** J5: the call's audio reaches the echo and back; mute and RFC 2833 DTMF from the dial pad. */
	@Test
	public void j5_audioMuteAndDtmf() throws Exception {
		final Pbx.Call call = dialEcho();
		final CallCard card = startedCard(CallIntents.ACTION_OUTGOING_CALL_STARTED);
		assertTrue(await(() -> call.echoedPackets() > 0));
		card.findViewById(R.id.call_card_mute).performClick();
		assertTrue(service.rtp.isMuted());
		assertTrue(card.sendDtmf('5'));
		// sendDtmf succeeds while no INFO reaches the Pbx, so with audio flowing the digit goes in
		// the RTP stream.
		assertEquals(0, pbx.count("INFO"));
	}

	/** J5: an iLBC call sends payload 97 in 50-byte frames of 30 ms and plays the decoded echo of the tone. */
	@Test
	public void j5_ilbcAudio() throws Exception {
		setting("Codec", "iLBC");
		recordTone();
		final int[] peak = new int[1];
		// Records the largest absolute 16-bit sample played; data is read as little-endian shorts,
		// and remaining() > 1 skips an odd trailing byte.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			final ByteBuffer samples = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
			while (samples.remaining() > 1) {
				peak[0] = Math.max(peak[0], Math.abs(samples.getShort()));
			}
		});
		final Pbx.Call call = dialEcho();
		assertTrue(await(() -> call.echoedPackets() > 10));
		final ByteBuffer first = ByteBuffer.wrap(call.lastPacket());
		// Waits for a packet with a new sequence number, so first and next differ.
		assertTrue(await(() -> ByteBuffer.wrap(call.lastPacket()).getShort(2) != first.getShort(2)));
		final ByteBuffer next = ByteBuffer.wrap(call.lastPacket());
		// In the RTP header the low seven bits of byte 1 are the payload type, bytes 2-3 the
		// sequence number and bytes 4-7 the timestamp.
		assertEquals(97, next.get(1) & 0x7F);
		// A 12-byte RTP header plus one 50-byte iLBC frame.
		assertEquals(12 + 50, next.capacity());
		// Each 30 ms frame moves the 8000 Hz timestamp by 240, so three packets later it must have
		// moved by 720; & 0xFFFF keeps a sequence wrap right, since going from 65535 to 1 gives 2.
		assertEquals(240 * ((next.getShort(2) - first.getShort(2)) & 0xFFFF), next.getInt(4) - first.getInt(4));
		// An echo peaking above 1000 shows that the tone, recorded at 8000, came back through the
		// codec.
		assertTrue(await(() -> peak[0] > 1000));
	}

	/** The stand-in's canceller, counting the blocks the call hands it. */
	@Implements(AudioProcessing.class)
	public static class CountingAudioProcessing extends ShadowAudioProcessing {
		/**
		 * Volatile because audio threads write the counts while the test's await reads them.
		 */
		static volatile int farend;
		static volatile int near;

		@Implementation
		@Override
		protected int aecFillFarend(final short[] samples, final int offset, final int count) {
			// count/80 turns samples into blocks of 80, so 160 samples add 2; the count is taken
			// before the inherited processing runs.
			farend += count / 80;
			return super.aecFillFarend(samples, offset, count);
		}

		@Implementation
		@Override
		protected int aecProcess(final short[] samples, final int offset, final int count) {
			near += count / 80;
			return super.aecProcess(samples, offset, count);
		}
	}

	/** J5: with the echo canceller on, the played echo and the recorded tone of a G.711 call pass WebRTC's canceller. */
	@Test
	@Config(shadows = CountingAudioProcessing.class)
	public void j5_echoCanceller() throws Exception {
		setting("Echo-Cancel", "true");
		recordTone();
		final Pbx.Call call = dialEcho();
		// Both the played (far-end) and recorded (near-end) paths must hand the canceller more
		// than ten blocks.
		assertTrue(await(() -> call.echoedPackets() > 10 && CountingAudioProcessing.farend > 10 && CountingAudioProcessing.near > 10));
	}

	/** J6: hold and unhold by re-INVITE, DTMF by INFO while no audio is sent, transfer by REFER. */
	@Test
	public void j6_holdUnholdAndTransfer() throws Exception {
		dialEcho();
		final CallCard card = startedCard(CallIntents.ACTION_OUTGOING_CALL_STARTED);
		// The hold button toggles: this click holds the call and the second click below resumes
		// it.
		card.findViewById(R.id.call_card_hold).performClick();
		assertTrue(await(() -> pbx.count("INVITE") >= 2 && SipService.callOnHold));
		assertTrue(last("INVITE").contains("a=sendonly"));
		assertTrue(card.sendDtmf('7'));
		// On hold no audio is sent, so the digit must go as a SIP INFO.
		assertTrue(await(() -> pbx.count("INFO") == 1));
		assertTrue(last("INFO").contains("Signal=7"));
		card.findViewById(R.id.call_card_hold).performClick();
		assertTrue(await(() -> !SipService.callOnHold && last("INVITE").contains("a=sendrecv")));
		card.transfer("100");
		assertTrue(await(() -> pbx.count("REFER") == 1));
		assertTrue(pbx.requests("REFER").get(0).get("Refer-To").contains("sip:100@"));
		// The transfer is done once the Pbx has a second call and the first has ended with one
		// BYE.
		assertTrue(await(() -> pbx.calls().size() == 2 && pbx.count("BYE") == 1));
	}

	private String last(final String method) {
		// Returns the latest request of that method as text; callers use it only after awaiting at
		// least one.
		final java.util.List<standin.SipMessage> requests = pbx.requests(method);
		return requests.get(requests.size() - 1).toString();
	}
}
