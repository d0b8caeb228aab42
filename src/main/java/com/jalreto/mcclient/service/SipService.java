package com.jalreto.mcclient.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.features.CallDirection;
import com.jalreto.features.CallEntry;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.calllog.CallInfo;
import com.jalreto.mcclient.calllog.CallLogWriter;
import com.jalreto.mcclient.media.AudioHandler;
import com.jalreto.mcclient.media.MediaSession;
import com.jalreto.mcclient.service.signal.CallHistory;
import com.jalreto.mcclient.service.ui.FmcProgressDialog;
import com.jalreto.mcclient.service.ui.NotificationHelper;
import com.jalreto.mcclient.service.ui.CallIntents;
import com.jalreto.mcclient.gui.call.CallCard;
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
		status = code;
		final SipService service = instance;
		if (service != null) {
			service.notifier.showStatusNotification(code, text);
		}
		localListeners.onError(code, text);
		remoteListeners.onError(code, text);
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
		return service != null && service.sipManager != null && service.sipManager.isRegistered();
	}

	/** Returns whether the settings let the client register with the SIP server. */
	public static boolean isRegistrationEnabled() {
		return AppSettings.isRegistrationEnabled();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppUtils.setAppContext(getApplicationContext());
		AppUtils.log(TAG, "onCreate()", LogLevel.DEBUG);
		callHandler = new CallRequestHandler();
		notifier = new NotificationHelper(this);
		callStateMachine.setCallListener(this);
		licenseControl = new LicenseControl(getApplicationContext(), new Callback() {
			@Override
			public void invoke() {
				AppUtils.log(TAG, "trial period expired, stopping", LogLevel.INFO);
				stopService();
			}
		});
		licenseControl.startCheck2();
		startPhoneIntegration();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return new SipServiceBinder(this);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (running) {
			stopService();
		}
		if (sipManager != null) {
			sipManager.stop();
		}
		rtp.stopMedia();
		timer.cancel();
		stopPhoneIntegration();
		notifier.cancelStatusNotification();
		if (licenseControl != null) {
			licenseControl.stopExpirationTimer();
		}
		instance = null;
		super.onDestroy();
	}

	/** Starts the service's work and tells the listeners. */
	final void startService() {
		AppUtils.log(TAG, "startService()", LogLevel.DEBUG);
		running = true;
		localListeners.onStarted();
		remoteListeners.onStarted();
		startChatAndPresence();
		if (isRegistrationEnabled() && !expired) {
			startRegistration();
		}
	}

	/** Stops the service's work and tells the listeners. */
	final void stopService() {
		AppUtils.log(TAG, "stopService()", LogLevel.DEBUG);
		running = false;
		com.jalreto.mcclient.chat.PresenceManager.release();
		unregister();
		localListeners.onStopped();
		remoteListeners.onStopped();
	}

	final void restartService() {
		stopService();
		startService();
	}

	/** Registers with the SIP server, over a new connection when there is one already. */
	public void startRegistration() {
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
		if (sipManager != null && sipManager.isRegistered()) {
			loggingOff = true;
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
		if (sipStack == null || !isRegistered()) {
			AppUtils.log(TAG, "dial(): not registered", LogLevel.WARNING);
			return;
		}
		callStateMachine.handleGreenKey(new CallEntry(CallDirection.OUTGOING, number, number));
		CallIntents.startOutgoingCall(number);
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
		if (incomingCallNumber != null) {
			if (tmpCurrCallInfo != null) {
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
		callStateMachine.onUserRedKey();
	}

	final void cancelCall(final String callId) {
		endCall();
	}

	final void rejectCall(final String callId) {
		endCall();
	}

	/** Puts the call on hold, or takes it off hold again. */
	final void holdCall(final String callId) {
		if (sipStack != null) {
			final boolean hold = !callOnHold;
			if (!hold) {
				callOnHold = false;
			}
			sipStack.hold(hold);
		}
	}

	/** Sends a DTMF key, given as its character or as event code 0-15, as RFC 2833 event. */
	final void sendDtmf(final String callId, final int keyPressCode) {
		rtp.sendDtmf(keyPressCode < 16 ? "0123456789*#ABCD".charAt(keyPressCode) : (char) keyPressCode);
	}

	/** An INVITE came in: the phone rings until the call is answered or ends. */
	public final void onIncomingCall(final String number, final String name) {
		incomingCallNumber = number;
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

	/** The call ended: the audio is stopped and the phone goes idle. */
	public final void onCallEnded() {
		incomingCallNumber = null;
		callOnHold = false;
		rtp.stopMedia();
		AudioHandler.getInstance(this).setIdle2();
		CallCard.onCallStateChanged(com.jalreto.mcclient.gui.call.CallState.END_CALL);
		if (tmpCurrCallInfo != null) {
			new Thread(new CallLogDelayedTask(this), "SipService-callLog").start();
		}
	}

	@Override
	public final void onIncomingCallCancelled() {
		onCallEnded();
	}

	@Override
	public final void onIncomingCallRejected() {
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
			outgoingCallFlag = trying;
		}
	}

	public CallSession getCallSession() {
		return new CallSession();
	}

	/**
	 * Lets the user choose how to place a call to the number. The client calls only over SIP, so
	 * the call is placed at once.
	 */
	public void openCallSelector(final String number) {
		dial(number);
	}

	/** Starts the network monitor and the native dialer routing with the service. */
	private void startPhoneIntegration() {
		startService(new Intent(this, com.jalreto.RadioManager.Service.NetworkManagerService.class));
		dialerHandler = new DialerHandler(this);
		final android.content.IntentFilter filter = new android.content.IntentFilter(
				Intent.ACTION_NEW_OUTGOING_CALL);
		filter.addAction(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_MEDIA_BUTTON);
		filter.setPriority(android.content.IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		registerReceiver(dialerHandler, filter);
	}

	/** Stops what startPhoneIntegration started. */
	private void stopPhoneIntegration() {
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
		return isRegistrationEnabled() && !expired
				&& (sipManager == null || !"Registering".equals(sipManager.getStateName()));
	}

	/** Registers (1) or unregisters (0) after a network change. */
	public void requestRegistration(final int register) {
		if (register == 1) {
			startRegistration();
		} else {
			unregister();
		}
	}

	/** Whether a call is being moved to another network: it runs while the registration reconnects. */
	public boolean isHandoverActive() {
		return sipManager != null && sipManager.reconnecting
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
		if (status == code) {
			notifier.cancelStatusNotification();
		}
	}

	/** Restarts the service's work on the main thread, for example after roaming began. */
	public void scheduleRestart() {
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
		if (sipManager != null && !sipManager.isRegistered()) {
			sipManager.onWifiAvailable();
		}
	}

	/** The Wi-Fi signal got weak: the registration hands over to mobile data. */
	public void onWeakSignal() {
		if (sipManager != null) {
			sipManager.onWifiUnavailable();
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
		dial(number);
		if (finishActivity != null) {
			finishActivity.finish();
		}
	}

	/** Calls a number long-pressed in a list; the dial pad it was chosen from is closed. */
	public final void showDialOptions(final String number, final android.app.Activity activity,
			final android.app.Activity dialtacts) {
		startCall(number, activity, dialtacts);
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
		return rtp.sendDtmf(key) || sipStack != null && sipStack.sendDtmfInfo(key);
	}

	/** Runs the binder's call requests on the main thread: what 18 transfers the call to obj. */
	final class CallRequestHandler extends Handler {

		CallRequestHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(final android.os.Message msg) {
			if (msg.what == 18 && sipStack != null) {
				sipStack.refer((String) msg.obj);
			}
		}
	}

	/** Receives and sends the instant messages and publishes the own presence state. */
	public com.jalreto.mcclient.chat.ChatController chatController;

	/** Starts the chat, and the presence once the client is registered. */
	private void startChatAndPresence() {
		chatController = new com.jalreto.mcclient.chat.ChatController();
		com.jalreto.mcclient.chat.PresenceManager.getInstance(this).startup2();
	}

	/** Returns the service while it is started, else null. */
	public static SipService getRunningInstance() {
		final SipService service = instance;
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
		if (!com.jalreto.mcclient.gui.features.FeatureNavigator.runPendingFeature(digits)) {
			for (int i = 0; i < digits.length(); i++) {
				rtp.sendDtmf(digits.charAt(i));
			}
		}
	}

	/** Calls the voice mail number ("Voicemail-Number"). */
	public final void callVoiceMail() {
		if (AppUtils.isEmpty(AppSettings.getVoicemailNumber())) {
			throw new IllegalStateException("no voice mail number");
		}
		dial(AppSettings.getVoicemailNumber());
	}
}
