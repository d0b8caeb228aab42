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
import com.jalreto.mcclient.media.AudioHandler;
import com.jalreto.mcclient.media.MediaSession;
import com.jalreto.mcclient.service.signal.CallHistory;
import com.jalreto.mcclient.service.ui.NotificationHelper;
import com.jalreto.mcclient.sip.CallListener;
import com.jalreto.mcclient.sip.CallStateMachine;
import com.jalreto.mcclient.sip.RegStateMachine;
import com.jalreto.mcclient.sip.SipStack;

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
	 * registration failed.
	 */
	public static void setStatus(final int code, final String text) {
		status = code;
		final SipService service = instance;
		if (service != null) {
			service.notifier.showStatusNotification(code, text);
		}
		localListeners.onError(code, text);
		remoteListeners.onError(code, text);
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
		callHandler = new Handler(Looper.getMainLooper());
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
		timer.cancel();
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
		if (isRegistrationEnabled() && !expired) {
			startRegistration();
		}
	}

	/** Stops the service's work and tells the listeners. */
	final void stopService() {
		AppUtils.log(TAG, "stopService()", LogLevel.DEBUG);
		running = false;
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

	/** Ends the registration with the SIP server. */
	final void unregister() {
		if (sipManager != null) {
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
			sipStack.answer();
			callStateMachine.handleGreenKey(new CallEntry(CallDirection.INCOMING, incomingCallNumber,
					incomingCallNumber));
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
		callStateMachine.onPeerInitiatedCall();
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
}
