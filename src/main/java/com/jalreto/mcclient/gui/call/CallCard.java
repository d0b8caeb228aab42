/*
 * Shows one call on screen and relays the user's actions to the SIP service. The service reports
 * state changes through the static onCallStateChanged, whose message reaches the running card's
 * handler on the main thread. showIntent derives a state from the intent's action and the live SIP
 * state, and updateCallState maps a state to its text and buttons and finishes the card once the
 * call is handed over or ended. Static fields hold the latest state and the running card, so a
 * state reported before the card exists is still shown when it starts.
 */
package com.jalreto.mcclient.gui.call;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.SipServiceStub;
import com.jalreto.mcclient.service.signal.CallHistory;
import com.jalreto.mcclient.service.ui.CallIntents;
import com.jalreto.mcclient.sip.CallStateMachine;
import com.nordemex.nfonclient.gui.R;

/**
 * The in-call screen: who is called or calling, the call's state, the buttons to accept, end,
 * mute, hold and transfer the call and to switch the speaker, and three pages: the dial pad for
 * DTMF, the call details with the microphone settings, and the in-call features. It is started
 * by the service through CallIntents and follows the call's state until the call ends.
 */
public final class CallCard extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, ViewGroup.OnHierarchyChangeListener {

	private static final String TAG = "JalretoCallCard";

	/** The card is in the foreground. */
	public static boolean shown;

	/** The card has been started and is not in the foreground yet. */
	public static boolean pending;

	/** The state the card shows. */
	public static CallState callState = CallState.UNKNOWN;

	/** The case number of callState in CallStateSwitchMap. */
	static int currentState;

	/** The card that runs, null without one. */
	static Activity currentInstance;

	/** Handler of the card that runs, null without one. */
	private static CallCardHandler handler;

	/**
	 * The running service singleton, or null when none runs. It is used for answering, ending,
	 * DTMF and reading the live SIP state.
	 */
	SipService sipService;

	/** Shown while the call loses audio. */
	View callQualityWarning;

	View dialpadPage;

	View mainPage;

	View featuresPage;

	LayoutInflater inflater;

	DTMFTwelveKeyDialer dialer;

	/** Handles this card's messages on the main thread. */
	private CallCardHandler cardHandler;

	/** The binder the card's requests go through. */
	private SipServiceStub service;

	private AlertDialog dialog;

	private TextView nameView;

	private TextView stateView;

	private View acceptButton;

	private View inCallButtons;

	/** Returns whether a card is in the foreground. */
	public static boolean isVisible() {
		return shown && currentInstance != null;
	}

	/**
	 * Tells the card the call's new state; the card shows it once it runs.
	 */
	public static void onCallStateChanged(final CallState state) {
		// Stored even when no card runs, so a card started later begins from this state.
		callState = state;
		// Copied to a local because onDestroy may null the field meanwhile. The message carries
		// the state's ordinal in arg1.
		final CallCardHandler current = handler;
		if (current != null) {
			current.obtainMessage(0, state.ordinal(), 0).sendToTarget();
		}
	}

	/**
	 * Shows on the card that runs that a second call waits, with buttons to take or refuse it; a
	 * null number takes the notice away.
	 */
	public static void onCallWaiting(final String number, final String name) {
		final CallCardHandler current = handler;
		if (current != null) {
			current.post(new Runnable() {
				@Override
				public void run() {
					// Checked when the runnable runs, since the card may have closed after it was
					// posted.
					if (currentInstance instanceof CallCard) {
						((CallCard) currentInstance).showCallWaiting(number, name);
					}
				}
			});
		}
	}

	/** Asks whether to take the waiting call of the number; a null number closes the question. */
	void showCallWaiting(final String number, final String name) {
		// Only one dialog is kept at a time, so an open question, such as the end-call one, is
		// closed first.
		dismissDialogs(this);
		if (number != null) {
			// With name "Ann" and number "123" the message reads "Ann (123)"; a null or empty name
			// shows just the number.
			dialog = new AlertDialog.Builder(this).setTitle(R.string.call_waiting_title)
					.setMessage(name != null && name.length() > 0 ? name + " (" + number + ")" : number)
					.setPositiveButton(R.string.call_waiting_accept, new AcceptSecondCallListener(this))
					.setNegativeButton(R.string.call_waiting_reject, new RejectSecondCallListener(this)).show();
		}
	}

	/** Shows the current state on the card that runs. */
	static void refreshCallCard() {
		if (currentInstance instanceof CallCard) {
			updateCallState((CallCard) currentInstance, callState.ordinal());
		}
	}

	/** Closes the card's dialog. */
	static void dismissDialogs(final CallCard card) {
		if (card.dialog != null && card.dialog.isShowing()) {
			card.dialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the card holds no dialog after this.
		card.dialog = null;
	}

	/**
	 * Shows a call state, given as the ordinal of CallState: the state's text and the buttons it
	 * offers, in debug mode with the states of the card and of the SIP call below; an ended call
	 * closes the card.
	 */
	static void updateCallState(final CallCard card, final int state) {
		// Keeps the static state in step when the call comes from the handler with an ordinal.
		callState = CallState.values()[state];
		// The case number, not the ordinal, drives the switch, the button checks below and
		// onBackPressed.
		currentState = CallStateSwitchMap.$SwitchMap$com$jalreto$mcclient$gui$call$CallState[state];
		int text;
		switch (currentState) {
			case 1:
				text = R.string.call_card_state_no_network;
				break;
			case 2:
				text = R.string.call_card_state_in_call;
				break;
			case 3:
				text = R.string.call_card_state_handed_over;
				break;
			case 4:
				text = R.string.call_card_state_ended;
				break;
			case 5:
				text = R.string.call_card_state_dialing;
				break;
			case 6:
				text = R.string.call_card_state_incoming;
				break;
			case 7:
			case 8:
				text = R.string.call_card_state_on_hold;
				break;
			case 9:
				text = R.string.call_card_state_callback;
				break;
			default:
				text = R.string.call_card_state_unknown;
				break;
		}
		card.stateView.setText(text);
		// Accept is offered only for the incoming case 6, and the in-call buttons only for cases
		// 2, 7 and 8, which are in call and on hold.
		card.acceptButton.setVisibility(currentState == 6 ? View.VISIBLE : View.GONE);
		card.inCallButtons.setVisibility(currentState == 2 || currentState == 7 || currentState == 8
				? View.VISIBLE : View.GONE);
		if (AppUtils.isDebugMode()) {
			// Posted, so the debug line, which joins the card's state and the SIP machine's state
			// name, is set after this update.
			card.cardHandler.post(new DebugTextUpdater(callState
					+ (card.sipService == null ? "" : " / " + card.sipService.callStateMachine.getStateName())));
		}
		// Cases 3 and 4, handed over and ended, close any dialog and tell the service that no card
		// is active. They finish the card through a posted runnable, so the finish runs after the
		// current message.
		if (currentState == 3 || currentState == 4) {
			dismissDialogs(card);
			SipService.callCardActive = false;
			card.cardHandler.post(new FinishActivityRunnable(card));
		}
	}

	/** Shows the call status the server sent. */
	static void updateViewFromCallStatus(final CallCard card, final CallHistory status) throws Exception {
		// A status without a label leaves the current state text.
		if (status.getLabel() != null) {
			card.stateView.setText(status.getLabel());
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays true from creation until onResume, while the card is started but not yet in front.
		pending = true;
		// Set first, so the service's calls from now on reach this card; a newer card takes over
		// from an older one here.
		currentInstance = this;
		handler = cardHandler = new CallCardHandler(this);
		SipService.callCardActive = true;
		sipService = SipService.getInstance();
		// The binder comes from calling onBind on the running service directly, not from a
		// binding. Both fields stay null when no service runs, and the buttons then do nothing.
		service = sipService == null ? null : (SipServiceStub) sipService.onBind(getIntent());
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.call_card);
		nameView = (TextView) findViewById(R.id.call_card_name);
		stateView = (TextView) findViewById(R.id.call_card_state);
		callQualityWarning = findViewById(R.id.call_card_quality_warning);
		acceptButton = findViewById(R.id.call_card_accept);
		inCallButtons = findViewById(R.id.call_card_in_call_buttons);
		acceptButton.setOnClickListener(this);
		findViewById(R.id.call_card_end).setOnClickListener(this);
		findViewById(R.id.call_card_transfer).setOnClickListener(this);
		((CompoundButton) findViewById(R.id.call_card_mute)).setOnCheckedChangeListener(this);
		((CompoundButton) findViewById(R.id.call_card_speaker)).setOnCheckedChangeListener(this);
		((CompoundButton) findViewById(R.id.call_card_hold)).setOnCheckedChangeListener(this);
		final ViewPager pager = (ViewPager) findViewById(R.id.call_card_pager);
		// The pager reports each page it adds to onChildViewAdded, which keeps references to the
		// pages.
		pager.setOnHierarchyChangeListener(this);
		pager.setAdapter(new CallCardPagerAdapter(this, (byte) 0));
		((TitlePageIndicator) findViewById(R.id.call_card_indicator)).setViewPager(pager, 1);
		// Runs last because it needs the views found above.
		showIntent(getIntent());
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// The card is reused for a new call instead of being started again, so setIntent makes
		// later getIntent calls return the new intent.
		setIntent(intent);
		showIntent(intent);
	}

	/** Shows who the call is with and the state the intent's action names. */
	private void showIntent(final Intent intent) {
		final String name = intent.getStringExtra(CallIntents.EXTRA_CONTACT_NAME);
		final String number = intent.getStringExtra(CallIntents.EXTRA_PHONE_NUMBER);
		nameView.setText(name != null ? name : number);
		((TextView) findViewById(R.id.call_card_number)).setText(number);
		final String action = intent.getAction();
		// An action that matches none of these keeps the previous state.
		if (CallIntents.ACTION_OUTGOING_CALL_STARTED.equals(action)) {
			callState = CallState.DIALING;
		} else if (CallIntents.ACTION_INCOMING_CALL_RECEIVED.equals(action)) {
			callState = CallState.INCOMING_CALL;
		} else if (CallIntents.ACTION_IN_CALL.equals(action)) {
			callState = CallState.IN_CALL;
		} else if (CallIntents.ACTION_CALLBACK_STARTED.equals(action)
				|| CallIntents.ACTION_CALL_REVERSE_REQUEST_RECEIVED.equals(action)) {
			callState = CallState.CALLBACK;
		} else if (CallIntents.ACTION_HANDOVER_END.equals(action)) {
			callState = CallState.END_CALL_HANDOVER;
		}
		// Except for callback and handover, the live SIP state wins over the action: a call in
		// progress shows as held or in call, and an idle machine shows as ended. Other SIP states
		// keep the state taken from the action.
		if (sipService != null && callState != CallState.CALLBACK && callState != CallState.END_CALL_HANDOVER) {
			final String call = sipService.callStateMachine.getStateName();
			if (CallStateMachine.STATE_CALL_IN_PROGRESS.equals(call)) {
				callState = sipService.isHeld() ? CallState.ON_HOLD : CallState.IN_CALL;
			} else if (CallStateMachine.STATE_IDLE.equals(call)) {
				callState = CallState.END_CALL;
			}
		}
		refreshCallCard();
		if (callState == CallState.CALLBACK) {
			// Posted, so the check runs after the refresh above.
			cardHandler.post(new FinishIfReadyRunnable(this));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set before the posted refresh, so isVisible is true once the card shows.
		shown = true;
		pending = false;
		if (sipService != null) {
			sipService.visibleFlag = false;
		}
		// Posted on the state view, so the refresh runs after this resume has finished.
		stateView.post(new CallCardRefresher(this));
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so isVisible turns false as soon as pausing starts.
		shown = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		dismissDialogs(this);
		// Only the current card clears the statics; an older card destroyed after a newer one
		// started leaves them alone.
		if (currentInstance == this) {
			currentInstance = null;
			handler = null;
		}
		super.onDestroy();
	}

	/** Asks before the back key ends a call. */
	@Override
	public void onBackPressed() {
		// In the handed-over or ended cases, back closes the card at once; in all others it asks
		// first.
		if (currentState == 3 || currentState == 4) {
			super.onBackPressed();
			return;
		}
		dismissDialogs(this);
		dialog = new AlertDialog.Builder(this).setMessage(R.string.call_card_end_call_question)
				.setPositiveButton(R.string.call_card_end_call, new HangUpClickListener(this))
				.setNegativeButton(android.R.string.cancel, new CancelClickListener(this)).show();
	}

	/** Ends the call, whatever its state. */
	void hangUp() {
		if (sipService != null) {
			sipService.endCall();
		}
	}

	/** Sends a key as DTMF in the call; returns whether it was sent. */
	boolean sendDtmf(final char key) {
		return sipService != null && sipService.sendDigit(key);
	}

	@Override
	public void onClick(final View view) {
		final int id = view.getId();
		if (id == R.id.call_card_accept) {
			if (sipService != null) {
				sipService.answerCall();
			}
		} else if (id == R.id.call_card_end && callState == CallState.CALLBACK) {
			cardHandler.post(new EndCallCheckRunnable(this));
		} else if (id == R.id.call_card_end) {
			hangUp();
		} else if (id == R.id.call_card_transfer) {
			final EditText number = new EditText(this);
			// The phone input type brings up a keyboard for numbers.
			number.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
			dismissDialogs(this);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.call_card_transfer).setView(number)
					.setPositiveButton(R.string.call_card_transfer, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(final android.content.DialogInterface d, final int which) {
							// The field is read when the button is pressed, so the number typed
							// last is used.
							transfer(number.getText().toString());
						}
					}).setNegativeButton(android.R.string.cancel, new DialogDismissListener(this)).show();
		}
	}

	/** Transfers the call to a number. */
	void transfer(final String number) {
		// A blank number is ignored and a trimmed one is sent; for example, " 200 " transfers to
		// "200".
		if (service != null && number.trim().length() > 0) {
			service.transferCall(number.trim());
		}
	}

	@Override
	public void onCheckedChanged(final CompoundButton button, final boolean checked) {
		// Without a binder the switches change only on screen.
		if (service == null) {
			return;
		}
		final int id = button.getId();
		if (id == R.id.call_card_mute) {
			service.setMute(null, checked);
		} else if (id == R.id.call_card_speaker) {
			if (checked) {
				service.enableSpeaker();
			} else {
				service.disableSpeaker();
			}
		} else if (id == R.id.call_card_hold && checked != service.isOnHold()) {
			service.holdCall(null);
			onCallStateChanged(checked ? CallState.PUT_ON_HOLD : CallState.IN_CALL);
		}
	}

	/** Keeps the pages the pager adds and sets up the controls on them. */
	@Override
	public void onChildViewAdded(final View parent, final View page) {
		// A page is identified by the view it contains: the dial pad, the microphone volume bar,
		// or otherwise the features page.
		if (page.findViewById(R.id.call_card_twelve_key_dialer) != null) {
			dialpadPage = page;
		} else if (page.findViewById(R.id.call_card_mic_volume) != null) {
			mainPage = page;
			final SeekBar volume = (SeekBar) page.findViewById(R.id.call_card_mic_volume);
			final SeekBar peak = (SeekBar) page.findViewById(R.id.call_card_peak_threshold);
			// Progress is set before the listeners are attached, so loading the stored values
			// triggers no change handling.
			volume.setProgress(AppSettings.getMicVolume());
			peak.setProgress(AppSettings.getPeakThreshold());
			volume.setOnSeekBarChangeListener(new MicVolumeSeekListener(this,
					(TextView) page.findViewById(R.id.call_card_mic_volume_label)));
			peak.setOnSeekBarChangeListener(new PeakThresholdSeekListener(this,
					(TextView) page.findViewById(R.id.call_card_peak_threshold_label)));
		} else {
			featuresPage = page;
		}
		AppLog.logDebug(TAG, "page added");
	}

	@Override
	public void onChildViewRemoved(final View parent, final View page) {
	}
}
