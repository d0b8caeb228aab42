/*
 * Android service at the centre of the client. onCreate stores the static instance that the many
 * static helpers read, and builds the handlers, licence control, phone integration and receivers;
 * onDestroy undoes them before clearing the instance. startService and stopService switch the
 * running work (chat, feature downloads, registration, network polling) on and off and tell
 * localListeners and remoteListeners. A call flows from dial or onIncomingCall through
 * callStateMachine, which calls back the CallListener methods here; the end callbacks all lead
 * into onCallEnded. Status codes pass through setStatus to the notification and the listeners. LCR
 * routing, the call selector and handover can move a call from SIP to the phone network.
 */
package com.jalreto.mcclient.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jalreto.features.AppUtils;
import com.jalreto.features.CallDirection;
import com.jalreto.features.CallEntry;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.calllog.CallInfo;
import com.jalreto.mcclient.calllog.CallLogWriter;
import com.jalreto.mcclient.gui.call.CallCard;
import com.jalreto.mcclient.media.AudioHandler;
import com.jalreto.mcclient.media.MediaSession;
import com.jalreto.mcclient.service.signal.CallHistory;
import com.jalreto.mcclient.service.ui.CallIntents;
import com.jalreto.mcclient.service.ui.FmcProgressDialog;
import com.jalreto.mcclient.service.ui.NotificationHelper;
import com.jalreto.mcclient.sip.CallListener;
import com.jalreto.mcclient.sip.CallStateMachine;
import com.jalreto.mcclient.sip.RegStateMachine;
import com.jalreto.mcclient.sip.SipStack;
import com.nordemex.nfonclient.gui.R;

import java.util.Date;
import java.util.Timer;

/**
 * The SIP service: it holds the licence control, the SIP registration and the calls, and tells
 * its listeners (in-process and remote) what happens. Clients bind to it through the
 * ServiceConnector and talk to it through SipServiceBinder.
 */
public final class SipService extends Service implements CallListener {

	private static final String TAG = "SipService";

	/** The running instance, set in onCreate and cleared in onDestroy. */
	private static SipService instance;

	/** The licence is activated. Written by LicenseControl. */
	public static boolean activated;

	/** The trial has expired. Written by LicenseControl. */
	public static boolean expired;

	/** Listeners in this process. */
	public static final CompositeListener localListeners = new CompositeListener();

	/** Listeners in other processes. */
	public static final RemoteListeners remoteListeners = new RemoteListeners();

	/** Where the binder adds and removes its clients' listeners. */
	static final CompositeListener listenerRegistry = localListeners;

	/** The user's option set through the binder; also the lock for changing it. */
	final Option optionLock = new Option();

	/** The registration state machine; null before the first registration. */
	public RegStateMachine sipManager;

	/** Same as sipManager. */
	public RegStateMachine regStateMachine;

	/** Same as sipManager. */
	public RegStateMachine registration;

	/** Sends the client's SIP requests; null before the first registration. */
	public SipStack sipStack;

	/** The audio of the current call. */
	public final MediaSession rtp = new MediaSession();

	/** Same as rtp. */
	public final MediaSession mediaSession = rtp;

	/** The state of the current call. */
	public final CallStateMachine callStateMachine = new CallStateMachine();

	/** The call is on hold. */
	public static boolean callOnHold;

	/** The number of the incoming call, null without one. */
	public static String incomingCallNumber;

	/** Runs the service's delayed tasks. */
	public final Timer timer = new Timer("SipService", true);

	/** Shows the service's notifications. */
	private NotificationHelper notifier;

	/** The last status code given to setStatus, 0 before the first. */
	private static int status;

	/** A logoff waits for the server's confirmation. */
	private boolean loggingOff;

	/** Handler on the main thread for the service's periodic work. */
	Handler handler;

	/** How often the current network state is asked for, in ms: the signal monitor samples it. */
	final long intervalMs = 10000L;

	/** Asks for the network state every intervalMs while the service runs. */
	private final NetworkStateBroadcaster networkStateBroadcaster = new NetworkStateBroadcaster(this);

	/** Handler on the main thread for call requests of the binder. */
	Handler callHandler;

	/** Trial and licence control. */
	LicenseControl licenseControl;

	/** The service has been started (startService) and not stopped since. */
	boolean running;

	/** A configuration download is running. */
	public boolean downloadInProgress;

	/** The signalling runs over a secure transport. */
	boolean secure;

	/** The current call's timer, null without a call. */
	CallStart callTimer;

	/** The last signalling state the server sent, null before the first one. */
	CallHistory signalingState;

	/** Whether the client is registered and available. */
	final SignalingStatus signalingStatus = new SignalingStatus();


	/** The user's option as set by the binder's setOption. */
	static final class Option {
		private String text;
		private boolean enabled;
		private int level;

		void setOptionText(final String text) {
			this.text = text;
		}

		void setOptionEnabled(final boolean enabled) {
			this.enabled = enabled;
		}

		void setOptionLevel(final int level) {
			this.level = level;
		}

		boolean isOptionEnabled() {
			return enabled;
		}
	}

	/** When the current call started. */
	static final class CallStart {
		Date startDate;
	}

	/**
	 * Null before onCreate and after onDestroy, so every caller has to allow for null.
	 */
	public static SipService getInstance() {
		return instance;
	}

	/** Returns the service's context, or null while it is not running. */
	public static Context getServiceContext() {
		return instance;
	}

	/** Same as getServiceContext. */
	public static Context getContext() {
		return instance;
	}

	/** Returns the SIP stack, whose registrationStateMachine is the one in use. */
	public static SipStack getSipManager() {
		return instance.sipStack;
	}

	public static NotificationHelper getNotifier() {
		return instance.notifier;
	}

	/**
	 * Tells the listeners and the status notification the new status: 1 registering, 2 and 14
	 * registered, 3 failed (text "code reason"), 5 no response, no network or not registered, 16
	 * registration failed; a logoff ends with 8, logged off.
	 */
	public static void setStatus(final int code, final String text) {
		// Kept even without a service instance, so cancelStatusNotification can compare against
		// the last code given.
		status = code;
		// Read once into a local, so the check and the uses below see the same value even if
		// onDestroy clears instance meanwhile.
		final SipService service = instance;
		if (service != null) {
			service.notifier.showStatusNotification(code, text);
		}
		// Both listener sets hear every code, also while no service instance exists.
		localListeners.onError(code, text);
		remoteListeners.onError(code, text);
		// A logoff started by unregister ends when code 5 arrives. The flag is cleared before the
		// nested call, and the listeners see 5 followed by 8.
		if (code == 5 && service != null && service.loggingOff) {
			service.loggingOff = false;
			setStatus(8, "");
		}
	}

	/** Tells the listeners that features changed on the server. */
	public static void notifyFeatureChange(final String description) {
		localListeners.onMessage(description);
		remoteListeners.onMessage(description);
	}

	/** Returns whether the client is registered with the SIP server. */
	public static boolean isRegistered() {
		final SipService service = instance;
		// No instance, or no registration state machine yet, both count as not registered.
		return service != null && service.sipManager != null && service.sipManager.isRegistered();
	}

	/** Returns whether the settings let the client register with the SIP server. */
	public static boolean isRegistrationEnabled() {
		return AppSettings.isRegistrationEnabled();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so that the objects built below, and the static helpers they may call,
		// already find the service.
		instance = this;
		// AppUtils gets the application context before the first log call below.
		AppUtils.setAppContext(getApplicationContext());
		AppLog.setOutputMode(AppSettings.getLogOutputMode());
		if (AppSettings.isSimpleLogEnabled()) {
			SimpleLog.openSimpleLog();
		}
		AppUtils.log(TAG, "onCreate()", LogLevel.DEBUG);
		// Both handlers run on the main looper. callHandler takes the binder's call requests and
		// the end-of-call tasks; handler runs the network state polling.
		callHandler = new CallRequestHandler();
		handler = new Handler(Looper.getMainLooper());
		notifier = new NotificationHelper(this);
		// The state machine reports back through this class's CallListener methods, such as
		// onCallAccepted and onPeerHungup.
		callStateMachine.setCallListener(this);
		// When LicenseControl reports an expired trial, only the service's work is stopped; the
		// service itself stays created.
		licenseControl = new LicenseControl(getApplicationContext(), new Callback() {
			@Override
			public void invoke() {
				AppUtils.log(TAG, "trial period expired, stopping", LogLevel.INFO);
				stopService();
			}
		});
		licenseControl.startCheck2();
		// Starts NetworkManagerService, registers the dialer receiver and creates the GSM state
		// listener; stopPhoneIntegration in onDestroy undoes all three.
		startPhoneIntegration();
		com.jalreto.features.FeatureManager.initFeatures(this);
		// Paired with the unregisterReceiver in onDestroy, which would throw if this registration
		// had not happened.
		registerReceiver(roamingReceiver, new android.content.IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// Each bind gets a new SipServiceBinder over this one service.
		return new SipServiceBinder(this);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Only the widget's voice mail request is acted on. The intent is null when the system
		// restarts the sticky service, so it is tested first.
		if (intent != null && intent.getBooleanExtra(com.jalreto.mcclient.widget.WidgetStatusService.EXTRA_VOICE_MAIL, false)) {
			AppUtils.prepareFeature(this);
			try {
				// callVoiceMail throws IllegalStateException when no voice mail number is set. It
				// is only logged, so the start command still returns normally.
				callVoiceMail();
			} catch (IllegalStateException e) {
				AppUtils.log(TAG, e);
			}
		}
		// START_STICKY asks the system to recreate the service after it has been killed, and in
		// that case it passes a null intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Stopping the work first tells the listeners and ends a registration while the
		// registration machine still exists.
		if (running) {
			stopService();
		}
		if (sipManager != null) {
			// The registration machine exists only after the first startRegistration.
			sipManager.stop();
		}
		rtp.stopMedia();
		// Drops a pending callback retry. A cancelled Timer accepts no new tasks.
		timer.cancel();
		// Call work still queued for this service, such as the end of a call, goes with it.
		callHandler.removeCallbacksAndMessages(null);
		stopPhoneIntegration();
		unregisterReceiver(roamingReceiver);
		notifier.cancelStatusNotification();
		if (licenseControl != null) {
			licenseControl.stopExpirationTimer();
		}
		// Cleared last, so the static helpers still find the service during the teardown above;
		// after this they return null or false.
		instance = null;
		super.onDestroy();
	}

	/** Starts the service's work and tells the listeners. */
	final void startService() {
		AppUtils.log(TAG, "startService()", LogLevel.DEBUG);
		// Set before the listeners hear onStarted, so getRunningInstance already returns the
		// service to them.
		running = true;
		localListeners.onStarted();
		remoteListeners.onStarted();
		startChatAndPresence();
		startFeatureDownloads();
		new BogusContactCreator(this).start();
		reportSimSwitch();
		// There is no registration without the setting or after the trial has expired;
		// requestRegistration can still start one later.
		if (isRegistrationEnabled() && !expired) {
			startRegistration();
		}
		// Starts the polling; stopService takes it off the handler again with removeCallbacks.
		handler.post(networkStateBroadcaster);
	}

	/** Stops the service's work and tells the listeners. */
	final void stopService() {
		AppUtils.log(TAG, "stopService()", LogLevel.DEBUG);
		// Cleared first, so a restart already posted by scheduleRestart finds the service stopped
		// when it runs.
		running = false;
		handler.removeCallbacks(networkStateBroadcaster);
		com.jalreto.mcclient.chat.PresenceManager.release();
		// A registered client logs off here, showing the progress dialog; the logoff completes
		// when setStatus turns code 5 into 8.
		unregister();
		handler.post(new ContactsSyncRunnable(this));
		localListeners.onStopped();
		remoteListeners.onStopped();
	}

	final void restartService() {
		// The listeners see onStopped and then onStarted, and a registered client logs off before
		// it registers again.
		stopService();
		startService();
	}

	/** Registers with the SIP server, over a new connection when there is one already. */
	public void startRegistration() {
		// The first call builds one SipStack and one RegStateMachine and assigns that machine to
		// sipManager, regStateMachine and registration together. Later calls only reconnect it.
		if (sipManager == null) {
			sipStack = new SipStack();
			sipManager = regStateMachine = registration = new RegStateMachine(sipStack);
			sipManager.register();
		} else {
			sipManager.reconnect();
		}
	}

	/** Registers anew, with the registrar that is preferred now. */
	public void restartRegistration() {
		startRegistration();
	}

	/** Same as restartRegistration. */
	public void reRegister() {
		restartRegistration();
	}

	/**
	 * Ends the registration with the SIP server; a progress dialog is shown until the server has
	 * confirmed it.
	 */
	final void unregister() {
		// Only a registered client logs off; otherwise neither the dialog nor loggingOff is set,
		// so no code 8 follows.
		if (sipManager != null && sipManager.isRegistered()) {
			// Set before the request goes out, so that the next setStatus with code 5 completes
			// the logoff with code 8.
			loggingOff = true;
			// The flag FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
			// service context, not from an activity.
			startActivity(new Intent(this, FmcProgressDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra(FmcProgressDialog.EXTRA_TITLE, getString(R.string.app_name))
					.putExtra(FmcProgressDialog.EXTRA_TEXT, getString(R.string.logging_off)));
			sipManager.unregister();
		}
	}

	public boolean isDownloadInProgress() {
		return downloadInProgress;
	}

	/** Whether the client registered by SIP INFO instead of REGISTER; it always uses REGISTER. */
	public boolean isInfoReg() {
		return false;
	}

	/**
	 * Whether an unregistration is followed by a new registration. The client renews a
	 * registration over a new connection instead, so an unregistration is always final.
	 */
	public boolean isReRegister() {
		return false;
	}

	/** Whether the client registers only while on Wi-Fi. */
	final boolean isPartialRegistration() {
		return AppSettings.isWifiOnly();
	}

	final CallHistory getSignalingState() {
		return signalingState;
	}

	/**
	 * Calls a number over SIP; the call's state follows in callStateMachine.
	 */
	public final void dial(final String number) {
		// LCR routing comes first. A number it sends to the phone network or to an HTTPS callback
		// never reaches the SIP checks below.
		if (routeByLcr(number)) {
			return;
		}
		// Without a SIP stack or a registration, the call is dropped with only a log entry, and
		// the caller gets no result.
		if (sipStack == null || !isRegistered()) {
			AppUtils.log(TAG, "dial(): not registered", LogLevel.WARNING);
			return;
		}
		// The state machine, the call screen and the call log entry are all set up before the
		// INVITE, so a failed send can go through onOutgoingCallFailed on a machine that already
		// knows the call.
		callStateMachine.handleGreenKey(new CallEntry(CallDirection.OUTGOING, number, number));
		CallIntents.startOutgoingCall(number);
		// This entry is what onCallEnded later hands to the call log task.
		tmpCurrCallInfo = new CallInfo(null, new Date(), number, null, true);
		try {
			sipStack.invite(number, callStateMachine);
		} catch (Exception e) {
			AppUtils.log(TAG, "dial(): INVITE not sent", e);
			callStateMachine.onOutgoingCallFailed();
		}
	}

	/** Answers the incoming call. */
	public final void answerCall() {
		// Acts only while an incoming call is pending. Answering clears incomingCallNumber, so a
		// second answer does nothing.
		if (incomingCallNumber != null) {
			if (tmpCurrCallInfo != null) {
				// The entry made in onIncomingCall is marked as not missed, now that the call is
				// answered.
				tmpCurrCallInfo.missed = false;
			}
			sipStack.answer();
			callStateMachine.handleGreenKey(new CallEntry(CallDirection.INCOMING, incomingCallNumber,
					incomingCallNumber));
			CallCard.onCallStateChanged(com.jalreto.mcclient.gui.call.CallState.IN_CALL);
			incomingCallNumber = null;
			AudioHandler.getInstance(this).setCallActive2();
		}
	}

	/** Ends the call, whatever its state: cancels, rejects or hangs up. */
	public final void endCall() {
		// The state machine chooses, from its current state, whether this is a cancel, a reject or
		// a hangup; its callback here then ends the call.
		callStateMachine.onUserRedKey();
	}

	/**
	 * The call id is not used; cancel and reject both end the one call through endCall.
	 */
	final void cancelCall(final String callId) {
		endCall();
	}

	final void rejectCall(final String callId) {
		endCall();
	}

	/** Puts the call on hold, or takes it off hold again. */
	final void holdCall(final String callId) {
		if (sipStack != null) {
			// The request sent is the opposite of callOnHold. Taking the call off hold clears the
			// flag before the request goes out.
			final boolean hold = !callOnHold;
			if (!hold) {
				callOnHold = false;
			}
			sipStack.hold(hold);
		}
	}

	/** Sends a DTMF key, given as its character or as event code 0-15, as RFC 2833 event or INFO. */
	final void sendDtmf(final String callId, final int keyPressCode) {
		// Codes below 16 index the string: 10 gives '*', 11 gives '#' and 12 gives 'A'. Any other
		// value is taken as the character's own code, so 53 stays '5'.
		sendDigit(keyPressCode < 16 ? "0123456789*#ABCD".charAt(keyPressCode) : (char) keyPressCode);
	}

	/** An INVITE came in: the phone rings until the call is answered or ends. */
	public final void onIncomingCall(final String number, final String name) {
		// Kept until the call is answered or ends; answerCall acts only while it is set.
		incomingCallNumber = number;
		// A new log entry replaces any older one; answerCall later marks it as answered.
		tmpCurrCallInfo = new CallInfo(null, new Date(), number, name, false);
		callStateMachine.onPeerInitiatedCall();
		CallIntents.startIncomingCall(number, name, CallIntents.PHONE_TYPE_0, null);
		AudioHandler.getInstance(this).setRinging2();
		AppUtils.log(TAG, "incoming call from " + number + (name == null ? "" : " (" + name + ")"),
				LogLevel.INFO);
	}

	/** The called party is ringing. */
	public final void onOutgoingCallRinging() {
		AppUtils.log(TAG, "ringing", LogLevel.DEBUG);
	}

	/**
	 * The call ended: the audio is stopped and the phone goes idle. While a handover is pending
	 * the server has ended the SIP leg: the call card shows the handover's end.
	 */
	public final void onCallEnded() {
		// The per-call statics are reset first, so a following call does not start with the old
		// number or hold state.
		incomingCallNumber = null;
		callOnHold = false;
		rtp.stopMedia();
		AudioHandler.getInstance(this).setIdle2();
		// A pending handover means the SIP leg ended because the call moved to the phone network,
		// so the handover's end is shown instead of the normal end-of-call card.
		if (isHandoverPending()) {
			endHandover();
		} else {
			// Without a pending handover, any old handover summary is dropped.
			handoverLogEntry = null;
			CallCard.onCallStateChanged(com.jalreto.mcclient.gui.call.CallState.END_CALL);
		}
		// The call log is written on its own thread, and only when dial, onIncomingCall or the
		// waiting-call toggle made an entry.
		if (tmpCurrCallInfo != null) {
			new Thread(new CallLogDelayedTask(this), "SipService-callLog").start();
		}
		// The rest of the end-of-call work runs later on the main thread; onDestroy removes it if
		// the service ends first.
		callHandler.post(new CallFinishedTask(this));
	}

	@Override
	public final void onIncomingCallCancelled() {
		onCallEnded();
	}

	@Override
	public final void onIncomingCallRejected() {
		// The rejection goes to the SIP stack before the local call state is torn down.
		sipStack.reject();
		onCallEnded();
	}

	@Override
	public final void onOutgoingCallRejected() {
		onCallEnded();
	}

	@Override
	public final void onCallAccepted() {
		AudioHandler.getInstance(this).setCallActive2();
		CallCard.onCallStateChanged(com.jalreto.mcclient.gui.call.CallState.IN_CALL);
	}

	@Override
	public final void onOutgoingCallCancelled() {
		// The CANCEL goes to the SIP stack before the local call state is torn down.
		sipStack.cancelCall();
		onCallEnded();
	}

	@Override
	public final void onPeerHungup() {
		onCallEnded();
	}

	@Override
	public final void onUserHungup() {
		onCallEnded();
	}

	final void setMute(final String callId, final boolean mute) {
		rtp.setMute(mute);
	}

	final boolean isMuted() {
		return rtp.isMuted();
	}

	final boolean isOnHold() {
		return callOnHold;
	}

	final void enableSpeaker() {
		getAudioManager().setSpeakerphoneOn(true);
	}

	final void disableSpeaker() {
		getAudioManager().setSpeakerphoneOn(false);
	}

	private AudioManager getAudioManager() {
		return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	/** Places the SIP calls the native dialer and the call URIs ask for. */
	private static final com.jalreto.mcclient.sip.CallManager callManager =
			new com.jalreto.mcclient.sip.CallManager();

	/** The native dialer placed the last outgoing call; set by DialerHandler. */
	public static boolean outgoingCallFlag;

	/** The identity of the last call left to the native phone. */
	public static String lastAbortIdentity;

	/** Routes the native dialer's calls and the headset button; registered in onCreate. */
	private DialerHandler dialerHandler;

	public static com.jalreto.mcclient.sip.CallManager getCallManager() {
		return callManager;
	}

	/** The SIP call as the native dialer sees it. */
	public final class CallSession {

		/** @return the name of the call's state */
		public String getState() {
			return callStateMachine.getStateName();
		}

		/** Marks that the next call comes from the native dialer. */
		public void setTryingToEstablish(final boolean trying) {
			// Writes the static flag that DialerHandler shares, not a field of this session.
			outgoingCallFlag = trying;
		}
	}

	public CallSession getCallSession() {
		// Each call builds a new view, but all of them read the same callStateMachine.
		return new CallSession();
	}

	/**
	 * Lets the user choose how to place a call to the number, over the screen in front.
	 */
	public void openCallSelector(final String number) {
		// With the service as context, selectCall shows the chooser as an overlay window.
		selectCall(number, this, null);
	}

	/** Starts the network monitor and the native dialer routing with the service. */
	private void startPhoneIntegration() {
		// Started here and stopped in stopPhoneIntegration, so NetworkManagerService lives as long
		// as this service.
		startService(new Intent(this, com.jalreto.RadioManager.Service.NetworkManagerService.class));
		com.jalreto.call.prefs.EmergencyCallNumbers.setNumbers(getResources().getStringArray(R.array.emergency_numbers));
		dialerHandler = new DialerHandler(this);
		final android.content.IntentFilter filter = new android.content.IntentFilter(
				Intent.ACTION_NEW_OUTGOING_CALL);
		filter.addAction(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_MEDIA_BUTTON);
		// A priority just below SYSTEM_HIGH_PRIORITY puts this receiver early among the
		// ordered-broadcast receivers of new outgoing calls and of the media button.
		filter.setPriority(android.content.IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		registerReceiver(dialerHandler, filter);
		// GSM line states reach GsmLineStateNotifier through GsmLineStateListener;
		// stopPhoneIntegration detaches the listener with LISTEN_NONE.
		gsmCallStateListener = new GsmCallStateListener(this, new GsmLineStateListener(this));
	}

	/** Tells the PBX the state of the phone's GSM line. */
	private GsmCallStateListener gsmCallStateListener;

	/** Stops what startPhoneIntegration started. */
	private void stopPhoneIntegration() {
		// The null checks let this run even if startPhoneIntegration stopped part way.
		if (gsmCallStateListener != null) {
			((android.telephony.TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(gsmCallStateListener,
					android.telephony.PhoneStateListener.LISTEN_NONE);
			gsmCallStateListener = null;
		}
		if (dialerHandler != null) {
			unregisterReceiver(dialerHandler);
			dialerHandler = null;
		}
		stopService(new Intent(this, com.jalreto.RadioManager.Service.NetworkManagerService.class));
	}

	/**
	 * Whether the registration may be started anew now: it is enabled, the licence is valid and
	 * no REGISTER is under way.
	 */
	public boolean canReregister() {
		// Example: with registration enabled and the trial not expired, a machine in the state
		// named "Registering" blocks a restart, while any other state, or no machine at all,
		// allows it.
		return isRegistrationEnabled() && !expired
				&& (sipManager == null || !"Registering".equals(sipManager.getStateName()));
	}

	/** Registers (1) or unregisters (0) after a network change. */
	public void requestRegistration(final int register) {
		// Any value other than 1 unregisters.
		if (register == 1) {
			startRegistration();
		} else {
			unregister();
		}
	}

	/**
	 * Whether a call is being moved to another network: to the phone network while a handover is
	 * pending, or while the registration reconnects.
	 */
	public boolean isHandoverActive() {
		// && binds tighter than ||, so this is true when a handover is pending, or when the
		// registration is reconnecting while a call is active.
		return isHandoverPending() || sipManager != null && sipManager.reconnecting
				&& com.jalreto.mcclient.sip.CallManager.isCallActive();
	}

	/** Whether the client is registered over Wi-Fi. */
	public boolean isWifiRegistered() {
		return isRegistered() && com.jalreto.mcclient.sip.ConnectionStatus.isWifi();
	}

	public RegStateMachine getRegistration() {
		return registration;
	}

	/** Shows the status notification of the code. */
	public void showStatusNotification(final int code) {
		notifier.showStatusNotification(code, null);
	}

	/** Removes the status notification if it shows the code. */
	public void cancelStatusNotification(final int code) {
		// Only the notification of the latest status is removed. Example: after setStatus(3, ...),
		// cancelStatusNotification(5) leaves it showing.
		if (status == code) {
			notifier.cancelStatusNotification();
		}
	}

	/** Restarts the service's work on the main thread, for example after roaming began. */
	public void scheduleRestart() {
		// Posted to the main thread, and running is tested when the task runs, since stopService
		// may have come in between.
		callHandler.post(new Runnable() {
			@Override
			public void run() {
				if (running) {
					restartService();
				}
			}
		});
	}

	/** The Wi-Fi signal got strong: registers over Wi-Fi again. */
	public void onStrongSignal() {
		// Only an unregistered machine is told about Wi-Fi; a registration that is already up is
		// left alone.
		if (sipManager != null && !sipManager.isRegistered()) {
			sipManager.onWifiAvailable();
		}
	}

	/**
	 * The Wi-Fi signal got weak: the registration hands over to mobile data, and with automatic
	 * handover on ("Auto-Handover") a call is moved to the phone network.
	 */
	public void onWeakSignal() {
		// The call handover starts before the registration leaves Wi-Fi, and only when the
		// Auto-Handover setting parses as true.
		if (AppUtils.parseBoolean(AppSettings.getSetting(com.jalreto.mcclient.gui.settings.SipSettingKeys.autoHandover))) {
			startHandover();
		}
		if (sipManager != null) {
			sipManager.onWifiUnavailable();
			// Mobile data is offered to the registration only when the phone is on cellular or
			// GPRS is available.
			if (com.jalreto.mcclient.sip.ConnectionStatus.isCellular() || AppUtils.isGprsAvailable()) {
				sipManager.onMobileAvailable();
			}
		}
	}

	/** Writes ended calls to the call log. */
	public final CallLogWriter callLog = new CallLogWriter(this);

	/** Guards the parked calls waiting for the call log. */
	static final Object parkedCallsLock = new Object();

	/** Parked calls that ended unanswered, waiting for the call log; null without any. */
	java.util.List tmpMissedParkedCalls;

	/** The calls that were active when the last call ended, waiting for the call log; null without any. */
	java.util.List tmpActiveCalls;

	/** The current or last call, waiting for the call log; null without one. */
	CallInfo tmpCurrCallInfo;

	/** A number dialled without a call being set up, waiting for the call log; null without one. */
	String tmpOutgoingCallNumber;

	void removeOutgoingCallNumber() {
		tmpOutgoingCallNumber = null;
	}

	void clearTmpParkedCallInfo() {
		tmpMissedParkedCalls = null;
	}

	void clearTmpActiveCallInfo() {
		tmpActiveCalls = null;
	}

	void clearTmpCurrCallInfo() {
		tmpCurrCallInfo = null;
	}

	/** Dials a feature code over SIP, as typed. */
	public final void dialCode(final String code, final int lineId) {
		// The line id is not used. The code is dialled like any number, so LCR routing applies to
		// it too.
		dial(code);
	}

	/** Calls a number chosen in a contact card. */
	public final void placeCall(final String number) {
		dial(number);
	}

	/**
	 * Calls a number and closes the activity it was chosen in, when one is given.
	 */
	public final void startCall(final String number, final android.app.Activity activity,
			final android.app.Activity finishActivity) {
		// The finishing activity is closed even when dial found no registration and placed no
		// call.
		dial(number);
		if (finishActivity != null) {
			finishActivity.finish();
		}
	}

	/** Lets the user choose how to call a number long-pressed in a list; the dial pad it was chosen from is closed then. */
	public final void showDialOptions(final String number, final android.app.Activity activity,
			final android.app.Activity dialtacts) {
		selectCall(number, activity, dialtacts);
	}

	/** The call screens show no name or number of the peer. */
	public static boolean hideCallerIdentity;

	/** A call card is open for the current call. */
	public static boolean callCardActive;

	/** The user has answered the call-waiting question of the call card. */
	public static boolean callWaitingHandled;

	/** Whether a call is being moved to another network. */
	public static boolean isInHandover() {
		return instance != null && instance.isHandoverActive();
	}

	/** Whether the registration is being renewed over a new connection. */
	public static boolean isReconnecting() {
		return instance != null && instance.sipManager != null && instance.sipManager.reconnecting;
	}

	/** Whether the call is on hold. */
	public boolean isHeld() {
		return callOnHold;
	}

	/**
	 * Sends a DTMF key in the call: as RFC 2833 event while audio is sent, else as SIP INFO.
	 *
	 * @return whether the key was sent
	 */
	public boolean sendDigit(final char key) {
		// The || short-circuits: SIP INFO is tried only when the RFC 2833 send returned false, and
		// only when a SIP stack exists.
		return rtp.sendDtmf(key) || sipStack != null && sipStack.sendDtmfInfo(key);
	}

	/** Runs the binder's call requests on the main thread: what 18 transfers the call to obj. */
	final class CallRequestHandler extends Handler {

		CallRequestHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(final android.os.Message msg) {
			// Other message codes, and code 18 without a SIP stack, are dropped without a trace.
			if (msg.what == 18 && sipStack != null) {
				sipStack.refer((String) msg.obj);
			}
		}
	}

	/** Receives and sends the instant messages and publishes the own presence state. */
	public com.jalreto.mcclient.chat.ChatController chatController;

	/**
	 * Starts the chat, and the presence once the client is registered; the address book is read
	 * so the chosen presence contacts and the favourites are handed to the presence.
	 */
	private void startChatAndPresence() {
		// Every start builds a new ChatController in place of the last one.
		chatController = new com.jalreto.mcclient.chat.ChatController();
		com.jalreto.mcclient.chat.PresenceManager.getInstance(this).startup2();
		// Presence subscriptions are refreshed from the address book only when presence is enabled
		// in the settings.
		if (AppSettings.isPresenceEnabled(this)) {
			com.jalreto.mcclient.contacts.ContactLookup.refreshSubscriptions(true);
		}
	}

	/** Returns the service while it is started, else null. */
	public static SipService getRunningInstance() {
		final SipService service = instance;
		// Between onCreate and startService, and after stopService, this returns null although the
		// service exists.
		return service != null && service.running ? service : null;
	}

	/** Adds a listener in this process. */
	public static void addListener(final SipListener listener) {
		localListeners.addListener(listener);
	}

	/** Removes a listener in this process. */
	public static void removeListener(final SipListener listener) {
		localListeners.removeListener(listener);
	}

	/** Same as addListener. */
	public void registerListener(final SipListener listener) {
		addListener(listener);
	}

	/** Same as removeListener. */
	public void unregisterListener(final SipListener listener) {
		removeListener(listener);
	}

	/** Same as isInfoReg. */
	public boolean isInfoRegistering() {
		return isInfoReg();
	}

	/** Whether a call of the phone network is in progress. */
	public boolean isGsmCallActive() {
		// Only the audio mode is read: MODE_IN_CALL counts as a phone network call.
		return getAudioManager().getMode() == AudioManager.MODE_IN_CALL;
	}

	/** Whether a SIP call is in progress. */
	public boolean isInCall() {
		return com.jalreto.mcclient.sip.CallManager.isCallInProgress();
	}

	/**
	 * Activates the licence with the key provisioned as "Activation-Code"; a wrong key is refused.
	 *
	 * @return whether the licence is activated
	 */
	public boolean activate() {
		// A binder is built just to reuse its activation with the provisioned code.
		return new SipServiceBinder(this).activate(AppSettings.getActivationCode());
	}

	/** Same as getContext. */
	public static Context getAppContext() {
		return instance;
	}

	/**
	 * Digits the user entered (a number, a date or a time) go to the feature waiting for them;
	 * without one they are sent as DTMF in the call.
	 */
	public final void sendDigits(final String digits) {
		// True from runPendingFeature means a feature took the digits, and none are sent.
		// Otherwise "12#" goes out as '1', '2' and '#', one at a time.
		if (!com.jalreto.mcclient.gui.features.FeatureNavigator.runPendingFeature(digits)) {
			for (int i = 0; i < digits.length(); i++) {
				sendDigit(digits.charAt(i));
			}
		}
	}

	/** Calls the voice mail number ("Voicemail-Number"). */
	public final void callVoiceMail() {
		// An empty number throws IllegalStateException, which onStartCommand catches for the
		// widget.
		if (AppUtils.isEmpty(AppSettings.getVoicemailNumber())) {
			throw new IllegalStateException("no voice mail number");
		}
		dial(AppSettings.getVoicemailNumber());
	}

	/** While true, the widget buttons do not bring back the call card. */
	public static boolean callCardSuppressed;

	/** Same as isRegistered. */
	public static boolean isSipRegistered() {
		return isRegistered();
	}

	/** Set when a GSM call from one of the enterprise numbers rings, with the time it rang. */
	public static boolean isEnterpriseCall;

	public static long enterpriseCallTime;

	/** The label shown for the incoming call, such as a call through the office. */
	public static String incomingCallLabel;

	/**
	 * Fetches the feature file when a feature URL ("Feature-Url") is set and, with least-cost
	 * routing on, the LCR table, which is loaded once fetched (the stored one if that fails); the
	 * table's refresh timer is started.
	 */
	private void startFeatureDownloads() {
		// The feature file is fetched only when a non-empty feature URL is set.
		if (AppUtils.isNotEmpty(AppSettings.getSetting(com.jalreto.mcclient.gui.settings.SipSettingKeys.featureUrl))) {
			com.jalreto.features.FeatureManager.downloadFeaturesInBackground(this, false);
		}
		if (AppSettings.isLcrEnabled()) {
			// With LCR on, the table is fetched now and a periodic refresh is started; routeByLcr
			// reads the table on every dial.
			com.jalreto.features.LcrTable.downloadLcrTable(this, false);
			new LcrRefresher().startPeriodicRefresh();
		}
	}

	/**
	 * Routes a call as the LCR table says: an HTTPS callback request, or a call over the phone
	 * network, straight or to the call-through number ("Moc-Number") with the number sent after
	 * it as tones. A GSM callback is asked for by the SIP call itself, which the server answers
	 * by calling back.
	 *
	 * @return false if the call goes over SIP
	 */
	private boolean routeByLcr(final String number) {
		// The route from the table decides. A route not named below, or call-through with no
		// call-through number set, leaves tel null and the call goes over SIP.
		final String route = com.jalreto.features.LcrTable.lookupRoute(number);
		String tel = null;
		if (com.jalreto.features.LcrTable.HTTPS_CALLBACK.equals(route)) {
			requestCallback(number);
			return true;
		} else if (com.jalreto.features.LcrTable.DIRECT_CELLULAR.equals(route)) {
			tel = number;
		} else if (com.jalreto.features.LcrTable.CALL_THROUGH.equals(route)
				&& AppUtils.isNotEmpty(AppSettings.getCallThroughNumber())) {
			// The comma separates the call-through number from the digits sent after it. The
			// mapped form of the number is URI-decoded first.
			tel = AppSettings.getCallThroughNumber() + ","
					+ android.net.Uri.decode(new com.jalreto.mcclient.gui.aastra.AastraDtmfMapper(this).getPluralString(number));
		}
		if (tel == null) {
			return false;
		}
		AppUtils.log(TAG, "dial(): " + route + " over the phone network", LogLevel.INFO);
		// DialerHandler's outgoing handling is switched off before the service places its own
		// phone network call, which reaches the receivers as ACTION_NEW_OUTGOING_CALL.
		DialerHandler.setOutgoingHandlingEnabled(false);
		startActivity(new Intent(Intent.ACTION_CALL, android.net.Uri.fromParts("tel", tel, null))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return true;
	}

	/** Wait in ms before a failed HTTPS callback request is sent once more. */
	private static final long CALLBACK_RETRY_MS = 5000;

	/** The number an HTTPS callback is requested for. */
	String context;

	/** The failed HTTPS callback request has been sent once more. */
	private boolean callbackRetried;

	/** Asks the server over HTTPS to call the user back and connect the number. */
	final void requestCallback(final String number) {
		// The number is kept in the field context for SipServiceAccountTask. callbackRetried is
		// reset, so each new request gets one retry.
		context = number;
		callbackRetried = false;
		// The HTTPS request runs on its own thread, away from the caller; its outcome comes back
		// through handleReceive.
		new Thread(new SipServiceAccountTask(this), "HttpsCallback").start();
	}

	/**
	 * Takes the outcome of the HTTPS callback request, 0 for success, and tells the user; a
	 * failed request is sent once more after CALLBACK_RETRY_MS.
	 */
	final void handleReceive(final int rc) {
		// Trace: a first failure sets callbackRetried and schedules SipServiceRetryTask after 5000
		// ms, and a second failure tells the user that the callback failed. Success at either
		// attempt tells the user the callback was requested.
		if (rc == 0) {
			notifyFeatureChange(getString(R.string.callback_requested));
		} else if (!callbackRetried) {
			callbackRetried = true;
			timer.schedule(new java.util.TimerTask() {
				@Override
				public void run() {
					new SipServiceRetryTask(SipService.this).run();
				}
			}, CALLBACK_RETRY_MS);
		} else {
			notifyFeatureChange(getString(R.string.callback_failed));
		}
	}

	/** Sends the HTTPS callback request once more. */
	final void handleRetry() {
		// Unlike requestCallback, this leaves callbackRetried set, so a failure of this request is
		// final.
		new Thread(new SipServiceAccountTask(this), "HttpsCallback").start();
	}

	/** Same as setStatus. */
	static void sendStatus(final int code, final String text) {
		setStatus(code, text);
	}

	/**
	 * How the next call chosen in the call selector is placed: 4 over SIP (the default), 1 by
	 * an HTTPS callback request, 2 as call-through over the phone network, 3 as a phone network
	 * call of the number; 0 over SIP with the own identity hidden.
	 */
	public static int callMode = 4;

	/** The item ids of the call selector's entries, by position: 0 SIP, 1 callback, 2 call-through, 4 phone network. */
	int[] selectionIds = new int[0];

	/**
	 * Lets the user choose how to call the number, over the activity, among the ways the settings
	 * offer; with one way the call is placed at once. The finish activity is closed once chosen.
	 */
	private void selectCall(final String number, final Context context, final android.app.Activity finish) {
		final java.util.ArrayList<String> labels = new java.util.ArrayList<String>();
		// There are at most four ways, one slot each. The ids are filled in label order, so entry
		// i of the dialog maps to selectionIds[i]. Example: with VoIP off and callback and
		// telephony on, the ids are 1 and 4 under two labels.
		final int[] ids = new int[4];
		if (AppSettings.isVoipEnabled()) {
			ids[labels.size()] = 0;
			labels.add(getString(R.string.call_type_sip));
		}
		if (AppSettings.isCallbackEnabled()) {
			ids[labels.size()] = 1;
			labels.add(getString(R.string.call_type_callback));
		}
		if (!AppUtils.isEmpty(AppSettings.getCallThroughNumber())) {
			ids[labels.size()] = 2;
			labels.add(getString(R.string.call_type_call_through));
		}
		if (AppUtils.isTelephonyAvailable()) {
			ids[labels.size()] = 4;
			labels.add(getString(R.string.call_type_gsm));
		}
		// Trimmed to the number of labels, so selectionIds holds exactly one id per entry shown.
		selectionIds = java.util.Arrays.copyOf(ids, labels.size());
		final CallSelectionListener listener = new CallSelectionListener(this, context, number, finish);
		// A single way is taken at once, as if its entry had been clicked. With none, nothing
		// happens and no call is placed.
		if (labels.size() <= 1) {
			if (labels.size() == 1) {
				listener.onClick(null, 0);
			}
			return;
		}
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context)
				.setTitle(number).setItems(labels.toArray(new String[0]), listener).create();
		// A dialog built on the service context has no activity window to sit on, so it gets the
		// overlay window type.
		if (!(context instanceof android.app.Activity)) {
			dialog.getWindow().setType(android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		}
		dialog.show();
	}

	/** Places a call to the number the way callMode says. */
	final void makeCall(final String number) {
		AppUtils.log(TAG, "makeCall(): mode " + callMode, LogLevel.INFO);
		// Modes 1 and 2 run on their own threads because they wait on the network; mode 3 and the
		// default act at once.
		switch (callMode) {
			case 1:
				new Thread(new Runnable() {
					@Override
					public void run() {
						// A 0 result opens the call card with the callback shown as started; any
						// other result is only logged.
						if (new HttpsCallback(number).sendRequest2() == 0) {
							startActivity(CallIntents.createCallCardIntent(SipService.this)
									.setAction(CallIntents.ACTION_CALLBACK_STARTED)
									.putExtra(CallIntents.EXTRA_PHONE_NUMBER, number));
						} else {
							AppUtils.log(TAG, "callback request for " + number + " failed", LogLevel.WARNING);
						}
					}
				}, "SipService-callback").start();
				break;
			case 2:
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (sipStack != null) {
							// The call-through NOTIFY is sent and waited for before the phone
							// network call. Without a SIP stack that step is skipped and the
							// call-through number is called at once.
							sipStack.sendCallThroughNotify(number,
									new com.jalreto.mcclient.sip.CallThroughNotifyResponseListener());
							com.jalreto.mcclient.sip.CallThroughNotifyResponseListener.waitForNotify();
						}
						callPhoneNetwork(AppSettings.getCallThroughNumber());
					}
				}, "SipService-callThrough").start();
				break;
			case 3:
				callPhoneNetwork(number);
				break;
			default:
				// Mode 0 hides the own identity, and every other mode that gets here clears the
				// flag, so it does not carry over to the next call.
				hideCallerIdentity = callMode == 0;
				dial(number);
				break;
		}
	}

	/** Calls the number over the phone network. */
	private void callPhoneNetwork(final String number) {
		startActivity(new Intent(Intent.ACTION_CALL, android.net.Uri.fromParts("tel", number, null))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** A second call rings while the call is up: the call card asks whether to take it. */
	public final void onCallWaiting(final String number, final String name) {
		// The waiting call gets its own log entry, kept apart from tmpCurrCallInfo until
		// dialOnLine takes the call.
		callWaitingHandled = false;
		incomingCallPending = true;
		waitingCallInfo = new CallInfo(null, new Date(), number, name, false);
		CallCard.onCallWaiting(number, name);
	}

	/** The waiting call was cancelled before it was taken. */
	public final void onCallWaitingEnded() {
		incomingCallPending = false;
		waitingCallInfo = null;
		CallCard.onCallWaiting(null, null);
	}

	/** The second call that waits, for the call log; null without one. */
	private CallInfo waitingCallInfo;

	/**
	 * Dials a feature code on a line (-1: the line of the call in progress). While a second call
	 * waits, the "Toggle" feature's code takes it and the code **50 refuses it; otherwise a code
	 * dialled during a call is sent as DTMF, and without a call it is called.
	 */
	public final void dialOnLine(final String code, final int lineId) {
		final com.jalreto.features.FeatureCommand toggle =
				com.jalreto.features.FeatureManager.findFeatureByName("Toggle");
		// Branch order matters: a waiting call is checked before the in-call branch, so the Toggle
		// code or **50 during call waiting is never sent as tones.
		if (sipStack != null && sipStack.hasWaitingCall() && toggle != null && code.equals(toggle.getDialString())) {
			incomingCallPending = false;
			// The current call's audio stops, and its log entry is replaced by the waiting call's,
			// before the SIP stack switches to the waiting call.
			rtp.stopMedia();
			tmpCurrCallInfo = waitingCallInfo;
			sipStack.acceptWaitingCall();
			// Marks the call card as asked for until it comes to the front.
			visibleFlag = true;
			createCallCard(null, waitingCallInfo.number);
			new CallCardWaitThread(this, null, waitingCallInfo.number).start();
		} else if (sipStack != null && sipStack.hasWaitingCall() && "**50".equals(code)) {
			incomingCallPending = false;
			sipStack.rejectWaitingCall();
		} else if (com.jalreto.mcclient.sip.CallManager.isCallInProgress()) {
			sendDigits(code);
		} else {
			// With no call in progress, the code goes through dialCode to dial and its LCR
			// routing.
			dialCode(code, lineId);
		}
	}

	/** The service has asked for the call card and it has not come to the front yet. */
	public boolean visibleFlag;

	/** Opens the call card on the call with the number. */
	final void createCallCard(final String callId, final String number) {
		// Does nothing while no service instance exists.
		if (getServiceContext() != null) {
			CallIntents.startInCall(number, null, CallIntents.PHONE_TYPE_0);
		}
	}

	/** The number and name of the call in progress, empty without one. */
	public static String activeCallNumber = "";

	public static String activeCallName = "";

	/** DTMF keys typed in the call. */
	public static String dtmfDigits = "";

	/** Call flags the end-of-call work resets. */
	public static boolean incomingCallPending;

	public static boolean callSetupInProgress;

	public static boolean callMuted;

	public static boolean dtmfEnabled;

	public static boolean callTerminating;

	/** The call got connected. */
	boolean callConnected;

	/** The call in progress, null without one. */
	CurrentCall currentCall;

	/** The call in progress as the end-of-call work needs it. */
	static final class CurrentCall {

		/** The screen was kept on for the call. */
		boolean sleepDisabled;
	}

	/** The last signalling state the server sent, with the active and parked calls; null before one. */
	com.jalreto.mcclient.service.signal.CallHistoryImpl callHistory;

	/** The state of the call's network connection during a handover. */
	final HandoverState networkManager = new HandoverState();

	/** The state of the call's network connection, one of the ConnectionState values. */
	static final class HandoverState {
		/**
		 * Starts as STATE_ACTIVE; startHandover moves it to STATE_PENDING and resetHandoverState
		 * to STATE_NONE.
		 */
		int state = ConnectionState.STATE_ACTIVE;

		void setState(final int state) {
			this.state = state;
		}
	}

	/** Summaries of the last call and handover for the log; null without one. */
	String callLogEntry;

	Call handoverLogEntry;

	/**
	 * Moves the call to the phone network: the handover number ("Ims-Wlan-To-Cellular-Number") is
	 * called over it, and the SIP call with its audio stays up while the handover is pending, until
	 * the server ends the SIP leg once the call has arrived over the phone network. Without a
	 * handover number the user is told and nothing is dialled.
	 */
	public final void startHandover() {
		final String number = AppSettings.getSetting(com.jalreto.mcclient.gui.settings.SipSettingKeys.imsWlanToCellularNumber);
		// Only one handover at a time, and only during a SIP call; the number read above is used
		// only once these checks pass.
		if (!isInCall() || isHandoverPending()) {
			return;
		}
		if (AppUtils.isEmpty(number)) {
			AppUtils.showToast(getString(R.string.handover_no_number));
			return;
		}
		AppUtils.log(TAG, "handover to " + number, LogLevel.INFO);
		// Pending from here until onCallEnded sees the SIP leg end and calls endHandover.
		networkManager.setState(ConnectionState.STATE_PENDING);
		handoverLogEntry = new Call();
		handoverLogEntry.state = CallState.HANDOVER;
		handoverLogEntry.numberDial = number;
		// The peer shown on the handover card is the current call's number, or empty when there is
		// no log entry.
		handoverLogEntry.numberDisplay = tmpCurrCallInfo == null ? "" : tmpCurrCallInfo.number;
		handoverLogEntry.timeStart = System.currentTimeMillis();
		// Switched off, as in routeByLcr, before the service places its own phone network call.
		DialerHandler.setOutgoingHandlingEnabled(false);
		callPhoneNetwork(number);
	}

	/** The SIP leg of a handed over call has ended: the handover is over and the card shows it. */
	private void endHandover() {
		// startHandover sets handoverLogEntry whenever it makes the state pending, so the entry is
		// there when onCallEnded calls this.
		resetHandoverState();
		handoverLogEntry.state = CallState.ENDED;
		handoverLogEntry.timeEnd = System.currentTimeMillis();
		CallIntents.startHandoverEnd(this, handoverLogEntry.numberDisplay, handoverLogEntry.numberDisplay);
	}

	/** Whether a SIP call rings, is dialled or is in progress. */
	static boolean isSipCallActive() {
		return instance != null && com.jalreto.mcclient.sip.CallManager.isCallActiveOrIncoming();
	}

	/** Whether a handover of the call waits for the new connection. */
	static boolean isHandoverPending() {
		// No instance counts as no handover.
		return instance != null && instance.networkManager.state == ConnectionState.STATE_PENDING;
	}

	/** Whether a second call waits beside the one that ended. */
	static boolean isOtherCallActive() {
		return instance != null && instance.sipStack != null && instance.sipStack.hasWaitingCall();
	}

	/** Tells the listeners whether a call is in progress. */
	final void sendServiceStatus() {
		com.jalreto.mcclient.sip.CallManager.update();
	}

	/** Forgets a handover that was waiting. */
	final void resetHandoverState() {
		networkManager.setState(ConnectionState.STATE_NONE);
	}

	/** Ends the SIP dialog left over without a call. */
	final void closeEmptySipSession() {
		// The dialog is ended only when no call is active or ringing, so a live call is never cut
		// here.
		if (sipStack != null && !com.jalreto.mcclient.sip.CallManager.isCallActiveOrIncoming()) {
			sipStack.terminateCall();
		}
	}

	/** Lets the screen go on again when the phone is taken from the ear. */
	final void disableProximitySensor() {
		// Releasing a wake lock that is not held throws, hence the isHeld check.
		if (proximityLock != null && proximityLock.isHeld()) {
			proximityLock.release();
		}
	}

	/** Turns the screen off while the phone is at the ear during a call. */
	private android.os.PowerManager.WakeLock proximityLock;

	/** Stops the call's audio and timer and notes the call for the log. */
	final void releaseCallResources() {
		rtp.stopMedia();
		callTimer = null;
		// Example: a log entry for number 123 gives "call ended: 123"; without a log entry the
		// summary is null.
		callLogEntry = tmpCurrCallInfo == null ? null : "call ended: " + tmpCurrCallInfo.number;
	}

	/** Puts the audio back as before the call: normal mode, earpiece, microphone on. */
	final void sendMasterReset() {
		final AudioManager audio = getAudioManager();
		audio.setMode(AudioManager.MODE_NORMAL);
		audio.setSpeakerphoneOn(false);
		audio.setMicrophoneMute(false);
	}

	/**
	 * The signalling state the server sent: kept and told to the listeners. An alert that names
	 * the caller puts the name on the address-book contact the phone's ringing screen shows.
	 */
	public final void onSignalingState(final String xml) {
		// Each new state replaces the last, and callHistory and signalingState then name the same
		// object.
		callHistory = new com.jalreto.mcclient.service.signal.CallHistoryImpl(xml);
		signalingState = callHistory;
		localListeners.onSessionCreated(callHistory);
		remoteListeners.onSessionCreated(callHistory);
		// Only the first alert with a non-empty name is used; the break skips the rest.
		for (Object alert : callHistory.getContacts()) {
			final String name = ((com.jalreto.mcclient.service.signal.AlertInfo) alert).getName();
			if (AppUtils.isNotEmpty(name)) {
				new BogusContactThread(this, name).start();
				break;
			}
		}
	}

	/** Shows the status of the registration as it is now. */
	public static void refreshRegistrationState() {
		// Only codes 2 and 5 come from here, both with null text.
		setStatus(isRegistered() ? 2 : 5, null);
	}

	/** The server took the client's INFO or NOTIFY: the client counts as registered by it. */
	public final void handleInfoSuccess() {
		setStatus(14, null);
	}

	/** The server did not take the client's INFO or NOTIFY: the registration is started anew. */
	public final void handleFailure() {
		// A failure restarts the registration only when canReregister allows it; otherwise nothing
		// is retried.
		if (canReregister()) {
			restartRegistration();
		}
	}

	/** The request was given up: the signalling state it belonged to is forgotten. */
	public final void clearSessionState() {
		callHistory = null;
		signalingState = null;
	}

	/** Keeps the roaming state of the LCR table and the connection status up to date. */
	private final RoamingReceiver roamingReceiver = new RoamingReceiver();

	/**
	 * With the SIM switch on ("SIM-Switch-Active"), reports the phone number of a changed SIM
	 * card to the server.
	 */
	private void reportSimSwitch() {
		if (!AppSettings.isSimSwitchEnabled()) {
			return;
		}
		try {
			final SimSwitchControl control = new SimSwitchControl(this);
			control.checkSimSwitch();
			// performSimSwitch runs only when consumeSimSwitch returns true.
			if (control.consumeSimSwitch()) {
				performSimSwitch();
			}
		} catch (SecurityException e) {
			AppUtils.log(TAG, e);
		}
	}

	/**
	 * Reports the phone number of the SIM card in the phone to the server: the number stored for
	 * the card, else the one the card tells. The card becomes the known one and its number is
	 * stored for it.
	 */
	public final void performSimSwitch() {
		try {
			final android.telephony.TelephonyManager telephony = (android.telephony.TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			final String serial = telephony.getSimSerialNumber();
			final com.jalreto.mcclient.gui.settings.SimCardStore store = new com.jalreto.mcclient.gui.settings.SimCardStore(this);
			// The number stored for this serial comes first; the card's own line number is the
			// fallback.
			String number = store.findPhoneNumber(serial);
			if (AppUtils.isEmpty(number)) {
				number = telephony.getLine1Number();
			}
			// With neither number, nothing is stored or reported, so the card is not yet recorded
			// as the known one.
			if (AppUtils.isEmpty(number)) {
				AppUtils.log(TAG, "SIM changed, its number is unknown", LogLevel.INFO);
				return;
			}
			// The serial becomes the known card before its number is stored and sent to the
			// server.
			com.jalreto.mcclient.gui.settings.SettingsStore.putString(this, "ExtraSettings", "sim", serial);
			store.saveSimNumber(serial, number);
			new SimSwitchTask(number).startSearch(number);
		} catch (SecurityException e) {
			AppUtils.log(TAG, e);
		}
	}
}
