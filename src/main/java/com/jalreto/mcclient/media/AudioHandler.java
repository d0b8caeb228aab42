/*
 * Keeps one process-wide audio router. It moves the AudioManager between idle, ringing and in-call
 * routes (earpiece, speaker, or unknown after a focus loss), and it tracks Bluetooth audio
 * devices, SCO state and wired headsets. getInstance builds it and registers it for Bluetooth
 * connection, bond, SCO and headset-plug broadcasts. release puts it idle, unregisters it, closes
 * any held profile proxy and clears the singleton. setRinging2 claims transient focus and starts
 * the ringer, setCallActive2 picks speaker or earpiece from the remembered speaker wish, and
 * setIdle2 undoes mode, solo and focus. Registered SpeakerphoneListeners hear when the speaker
 * becomes usable or unusable.
 */
package com.jalreto.mcclient.media;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.Ringer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AudioHandler extends BroadcastReceiver implements AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = "AudioHandler";
    /**
     * Mode applied for calls, read once from AudioUtil when the class loads.
     */
    private static final int audioMode = AudioUtil.getRouteMode();
    private static AudioHandler instance;
    /**
     * Created on the first addListener. Being static, registrations outlive release() and carry
     * over to a new instance.
     */
    private static List listeners;
    final AudioManager audioManager;
    /**
     * Closed as a headset profile proxy in release(). Null means there is nothing to close.
     */
    Object bluetoothProxy;
    BluetoothDevice bluetoothDevice;
    AudioState state;
    /**
     * The caller's speaker wish, kept even when it cannot be applied yet, so that setCallActive2
     * and focus recovery can honour it later.
     */
    boolean speakerphoneRequested;
    boolean bluetoothAudioConnected;
    boolean scoOn;
    private final Context context;
    /**
     * Taken from AudioUtil.isSpeakerAllowed(). When false, onReceive ignores every broadcast.
     */
    private final boolean bluetoothSupported;
    private final Handler mainHandler;
    private Ringer ringer;
    /**
     * Holds 1 after focus is granted, -1 after a failed request and 0 after focus is abandoned.
     * Otherwise it holds the last value passed to onAudioFocusChange, where a negative value marks
     * a loss.
     */
    private int audioFocus;
    private boolean hasFocus;
    /**
     * Count of setStreamSolo(voice, true) calls not yet undone. The unsolo loops use it so that
     * each solo gets its own unsolo call.
     */
    private int soloCount;
    private Object profileListener;


    @SuppressLint("NewApi")
    private AudioHandler(Context context)
    {
        this.state = AudioState.IDLE;

        this.audioFocus = 0;

        this.speakerphoneRequested = false;

        this.hasFocus = false;

        this.bluetoothAudioConnected = false;

        this.scoOn = false;

        this.context = context;

        this.audioManager = ((AudioManager)context.getSystemService("audio"));

        this.mainHandler = new Handler(Looper.getMainLooper());

        this.bluetoothSupported = AudioUtil.isSpeakerAllowed();

        this.soloCount = 0;

        // Profile 1 is the headset profile and state 2 means connected, so a headset already
        // connected at startup counts as Bluetooth audio before any ACL broadcast arrives.
        if (Build.VERSION.SDK_INT >= 14) {
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    int state = adapter.getProfileConnectionState(1);
                    if (state == 2)
                    {
                        AppLog.logDebug("AudioHandler", "isBluetoothAudioConnected() - detected a connected bluetooth headset / handsfree device.");
                        bluetoothAudioConnected = true;
                    }

                    this.profileListener = new BluetoothServiceListener(this);
                    // Requests the headset profile proxy asynchronously. The result goes to
                    // BluetoothServiceListener.
                    adapter.getProfileProxy(this.context.getApplicationContext(), (BluetoothProfile.ServiceListener) this.profileListener, 1);
                }
            }
            catch (Exception e){
                AppUtils.log("AudioHandler", "isBluetoothAudioConnected() - exception occoured:", e);
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        // The SCO action is chosen by API level, and onReceive accepts either name.
        String scoAction = Build.VERSION.SDK_INT >= 14 ? "android.media.ACTION_SCO_AUDIO_STATE_UPDATED" : "android.media.SCO_AUDIO_STATE_CHANGED";
        filter.addAction(scoAction);
        filter.addAction("android.intent.action.HEADSET_PLUG");
        // Registered on the context of the first getInstance call. release() unregisters with that
        // same context.
        context.registerReceiver(this, filter);
    }
    @SuppressLint({ "InlinedApi", "NewApi" })
    public static synchronized AudioHandler release()
    {
        if (instance != null) {
            // Goes idle first, so ringer, mode, solo and focus are undone before broadcasts stop.
            instance.setIdle2();
            try {
                instance.context.unregisterReceiver(instance);
                // Closing the proxy sits inside the outer try, so a failed unregister skips it.
                if (Build.VERSION.SDK_INT >= 11) {
                    if (instance.bluetoothProxy != null)
                    {
                        try {
                            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                            if (adapter != null)
                                adapter.closeProfileProxy(1, (BluetoothProfile)instance.bluetoothProxy);
                        }
                        catch (Exception e)
                        {
                            AppUtils.log("AudioHandler", "isBluetoothAudioConnected() - exception occoured:", e);
                        }
                    }
                }
            }catch (Exception e){
                AppUtils.log("AudioHandler", "error unregistering the broadcast receiver:", e);
            }
        }

        // Returns the released instance, or null if none existed. The next getInstance builds a
        // new one.
        AudioHandler released = instance;
        instance = null;
        return released;
    }
    public static synchronized AudioHandler getInstance(Context context)
    {
        // Lazily creates the singleton. The context passed on later calls is ignored.
        if (instance == null) {
            instance = new AudioHandler(context);
        }
        return instance;
    }
    /**
     * A Bluetooth audio device was found connected: audio goes to it, as on ACL_CONNECTED.
     */
    static void routeAudioToBluetooth(AudioHandler handler) {
        handler.bluetoothAudioConnected = true;
        notifySpeakerphoneAvailable(false);
        // The microphone moves to Bluetooth, after 1000 ms, only while focus is held.
        if (handler.hasFocus) {
            handler.forceMicBluetooth(1000);
        }
    }

    private void forceMicBluetooth(int delayMs) {
        // Does nothing unless a Bluetooth audio device is connected and focus is held. The route
        // change runs on its own named thread after the given delay.
        if ((this.bluetoothAudioConnected) && (this.hasFocus))
            new Thread(new DelayedBluetoothMicRoute(this, delayMs), "AudioHandler-forceMicBluetooth").start();
    }

    /**
     * Not synchronized. Duplicates are detected by equals, so adding the same listener twice
     * registers it once.
     */
    public static void addListener(SpeakerphoneListener listener) {
        if (listeners == null) {
            listeners = new ArrayList(3);
        }
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removeListener(SpeakerphoneListener listener) {
        if ((listeners != null) && (!listeners.isEmpty()))
            listeners.remove(listener);
    }

    private static void notifySpeakerphoneAvailable(boolean available) {
        AppLog.logDebug("AudioHandler", "notifySpeakerphoneAvailable - " + available);
        if ((listeners != null) && (!listeners.isEmpty())) {
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                SpeakerphoneListener listener = (SpeakerphoneListener)iterator.next();
                listener.onSpeakerphoneChanged(available);
            }
        }
    }
    /**
     * With focus, "on" moves an earpiece or unknown route to the speaker, and "off" moves a
     * speaker or unknown route to the earpiece; other pairs, such as "on" while already on
     * speaker, change nothing. Without focus, during a call state with no Bluetooth, the
     * AudioManager is switched directly. In every other case only the wish is stored. For example,
     * setSpeakerphoneOn2(true) while ringing makes a later setCallActive2 go to the speaker.
     */
    public final synchronized void setSpeakerphoneOn2(boolean on)
    {
        AppLog.logDebug("AudioHandler", "setSpeakerphoneOn(" + on + ") - current status: " + this.state + " - hasFocus? " + this.hasFocus);

        if (this.hasFocus) {
            if ((on) && ((this.state == AudioState.CALL_EARPIECE) || (this.state == AudioState.CALL_UNKNOWN))) {
                this.speakerphoneRequested = true;
                routeToSpeaker();
            }
            else if ((!on) && ((this.state == AudioState.CALL_SPEAKER) || (this.state == AudioState.CALL_UNKNOWN))) {
                this.speakerphoneRequested = false;
                setCallActiveEarpiece2();
            }
        }
        else if (((this.state == AudioState.CALL_EARPIECE) || (this.state == AudioState.CALL_SPEAKER) || (this.state == AudioState.CALL_UNKNOWN)) && (!this.bluetoothAudioConnected)) {
            this.speakerphoneRequested = on;
            this.audioManager.setSpeakerphoneOn(on);
        }
        else {
            this.speakerphoneRequested = on;
        }
    }
    /**
     * Returns at once if already on speaker. With a wired headset or Bluetooth connected, it falls
     * back to the earpiece instead.
     */
    private synchronized void routeToSpeaker() {
        if (this.state == AudioState.CALL_SPEAKER) {
            return;
        }
        if (canUseSpeaker()) {
            AppLog.logDebug("AudioHandler", "setCallActiveSpeaker()");

            this.state = AudioState.CALL_SPEAKER;
            this.speakerphoneRequested = true;

            // The ringer stops before focus is claimed. The call mode is set only when focus is
            // granted, but the speaker is switched on either way.
            stopRinger();
            if (claimAudioFocus2()) {
                try {
                    this.audioManager.setMode(audioMode);
                } catch (Exception e1) {
                    AppUtils.log("AudioHandler", "setCallActiveSpeakerphone() exception occurred:", e1);
                }
            }
            this.audioManager.setSpeakerphoneOn(true);
        } else {
            setCallActiveEarpiece2();
        }
    }
    /**
     * Reuses the existing Ringer or builds one. Mode 1, the ringtone mode, is set after the ring
     * starts.
     */
    private void startRinger() {
        if (this.ringer == null) {
            this.ringer = new Ringer(this.context);
        }
        try {
            this.ringer.ring2();
            this.audioManager.setMode(1);
        } catch (Exception e1) {
            AppUtils.log("AudioHandler", "startRinger) exception occurred:", e1);
        }
    }

    private void stopRinger() {
        if (this.ringer != null) {
            this.ringer.stopRing2();
            // Dropping the ringer makes the next startRinger build a fresh one.
            this.ringer = null;
        }
    }

    /**
     * Requests full focus on the voice-call stream (stream 0, gain 1) only when focus is not yet
     * held. A result of 0 means the request failed and maps to -1; any other result maps to 1.
     * Each grant solos the voice stream once and counts it. While focus is held, it returns true
     * without a new request.
     */
    private boolean claimAudioFocus2() {
        if (!this.hasFocus) {
            this.audioFocus = (this.audioManager.requestAudioFocus(this, 0, 1) == 0 ? -1 : 1);
            if (this.audioFocus == -1) {
                this.hasFocus = false;
                AppLog.logError("AudioHandler", "claimAudioFocus() - Failed to claim audio focus");
            } else {
                this.hasFocus = true;
                synchronized (instance) {
                    this.audioManager.setStreamSolo(0, true);
                    this.soloCount += 1;
                    AppLog.logDebug("AudioHandler", "Stream soloed " + this.soloCount + " number of times so far...");
                }
            }
        }
        return this.hasFocus;
    }

    /**
     * Undoes every counted solo, then clears the focus flag, abandons focus and resets audioFocus
     * to 0.
     */
    private void unsoloAndAbandonFocus() {
        synchronized (instance) {
            AppLog.logDebug("AudioHandler", "Now unsoloing stream " + this.soloCount + " number of times...");
            while (this.soloCount > 0) {
                this.audioManager.setStreamSolo(0, false);
                this.soloCount -= 1;
                AppLog.logDebug("AudioHandler", "Stream unsoloed, " + this.soloCount + " number of times left...");
            }
        }
        this.hasFocus = false;
        this.audioManager.abandonAudioFocus(this);
        this.audioFocus = 0;
    }
    /**
     * Repeated calls while ringing do nothing. Transient focus is requested for the ring stream
     * (both arguments are 2). Ringtone mode and the ringer start only if focus is granted.
     * hasFocus is left unchanged, so a later call route still makes its own focus request.
     */
    public final synchronized void setRinging2() {
        if (this.state == AudioState.RINGING) {
            return;
        }
        AppLog.logDebug("AudioHandler", "setRinging()");
        this.state = AudioState.RINGING;
        this.audioFocus = (this.audioManager.requestAudioFocus(this, 2, 2) == 0 ? -1 : 1);
        if (this.audioFocus == 1) {
            try {
                this.audioManager.setMode(1);
            } catch (Exception e1) {
                AppUtils.log("AudioHandler", "setRinging() exception occurred:", e1);
            }

            startRinger();
        }
    }
    /**
     * Routes by the stored speaker wish, though routeToSpeaker may still fall back to the
     * earpiece.
     */
    public final synchronized void setCallActive2() {
        AppLog.logDebug("AudioHandler", "setCallActive()");
        if (this.speakerphoneRequested)
            routeToSpeaker();
        else
            setCallActiveEarpiece2();
    }
    /**
     * Returns at once if already on earpiece. With focus, it sets the call mode. If a Bluetooth
     * device is connected without SCO, it moves the microphone to Bluetooth after 1700 ms; if
     * neither applies and SCO is off, it turns the speaker off; if SCO is on, it leaves the route
     * alone. Without focus, it turns the speaker off only when no Bluetooth device is connected.
     */
    public final synchronized void setCallActiveEarpiece2() {
        if (this.state == AudioState.CALL_EARPIECE)
            return;
        AppLog.logDebug("AudioHandler", "setCallActiveEarpiece()");
        this.state = AudioState.CALL_EARPIECE;
        this.speakerphoneRequested = false;
        stopRinger();

        if (claimAudioFocus2()) {
            try {
                this. audioManager.setMode(audioMode);
            } catch (Exception e1) {
                AppUtils.log("AudioHandler", "setCallActiveEarpiece() exception occurred:", e1);
            }

            if ((this.bluetoothAudioConnected) && (!this.scoOn))
            {
                AppLog.logDebug("AudioHandler", "setCallActiveEarpiece() - attempting to route audio via Bluetooth");
                forceMicBluetooth(1700);
            } else if (!this.scoOn) {
                this.audioManager.setSpeakerphoneOn(false);
            }
        }
        else if (!this.bluetoothAudioConnected) {
            this.audioManager.setSpeakerphoneOn(false);
        }
    }

    public final synchronized void setIdle2() {
        // Ringer and tone stop on every call, even when already idle. The remaining steps run only
        // when leaving another state.
        stopRinger();
        AudioUtil.stopTone2(ToneType.DEFAULT);
        if (this.state == AudioState.IDLE) {
            return;
        }
        AppLog.logDebug("AudioHandler", "setIdle()");

        this.state = AudioState.IDLE;
        this.speakerphoneRequested = false;

        // The speaker is switched off only when it could be in use, meaning no wired headset or
        // Bluetooth device is present.
        if (canUseSpeaker()) {
            this.audioManager.setSpeakerphoneOn(false);
        }
        try {
            // Mode 0 returns the audio system to normal mode.
            this.audioManager.setMode(0);
        } catch (Exception e1) {
            AppUtils.log("AudioHandler", "setIdle() exception occurred:", e1);
        }

        synchronized (instance) {
            AppLog.logDebug("AudioHandler", "Now unsoloing stream " + this.soloCount + " number of times...");
            while (this.soloCount > 0) {
                this.audioManager.setStreamSolo(0, false);
                this.soloCount -= 1;
                AppLog.logDebug("AudioHandler", "Stream unsoloed, " + this.soloCount + " number of times left...");
            }
        }
        this.hasFocus = false;
        this.audioManager.abandonAudioFocus(this);
        this.audioFocus = 0;
    }
    public final boolean isSpeakerphoneOn() {
        // Reports the stored wish, not the AudioManager's actual speaker state.
        return this.speakerphoneRequested;
    }
    public final boolean canUseSpeaker() {
        return (!this.audioManager.isWiredHeadsetOn()) && (!this.bluetoothAudioConnected);
    }


    protected final boolean hasAudioFocus() {
        return this.hasFocus;
    }
    @Override
    public synchronized void onAudioFocusChange(int focusChange) {
        AppLog.logDebug("AudioHandler", "onAudioFocusChange() - new focus=" + focusChange + " - previous focus=" + this.audioFocus + " - state=" + this.state);

        try {
            // A negative value means focus was lost; the route is marked unknown unless ringing, and
            // the speaker is turned on again after 20 ms if it was requested.
            if (focusChange < 0) {
                this.hasFocus = false;
                this.scoOn = false;
                if (this.state != AudioState.RINGING)
                    this.state = AudioState.CALL_UNKNOWN;
                if ((this.speakerphoneRequested) && (!this.bluetoothAudioConnected)) {
                    this.mainHandler.postDelayed(new SpeakerRefreshTask(this), 20L);
                }
            } else if ((this.audioFocus < 0) && (focusChange > 0)) {
                switch (this.state)
                {
                    case CALL_SPEAKER:
                    case CALL_EARPIECE:
                    case CALL_UNKNOWN:
                        this.state = AudioState.CALL_UNKNOWN;
                        claimAudioFocus2();
                        this.audioManager.setMode(0);
                        this.mainHandler.postDelayed(new SpeakerRestoreTask(this), 20L);
                        break;
                    case IDLE:
                        setIdle2();
                        break;
                    case RINGING:
                        this.state = AudioState.IDLE;
                        setRinging2();
                        break;

                    default:
                        setIdle2();
                        break;
                }
            }
        }catch (Exception e){
            AppUtils.log("AudioHandler", "onAudioFocusChange() Exception occurred", e);
        }
        // Stored even after an exception, so the next change is compared with this one.
        this.audioFocus = focusChange;
    }

    @Override
    @SuppressLint("InlinedApi")
    public void onReceive(Context context, Intent intent) {
        if (!this.bluetoothSupported) {
            return;
        }

        String action = intent.getAction();
        AppLog.logDebug("AudioHandler", "onReceive - Bluetooth SCO state changed: " + action);
        // The device extra is read for every action, but it is only checked for the two ACL
        // actions.
        BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        if ("android.bluetooth.device.action.ACL_CONNECTED".equals(action)) {
            // A new Bluetooth audio device makes the speaker unavailable. During a call with
            // focus, the microphone moves to the device after 1000 ms, and a speaker wish is
            // cleared with the state recorded as earpiece.
            if (AudioUtil.isBluetoothAudioDevice(device)) {
                AppLog.logDebug("AudioHandler", "onReceive - Bluetooth audio device connected");
                this.bluetoothDevice = device;
                this.bluetoothAudioConnected = true;
                notifySpeakerphoneAvailable(false);
                if (this.hasFocus) {
                    forceMicBluetooth(1000);
                    if (this.speakerphoneRequested) {
                        this.state = AudioState.CALL_EARPIECE;
                        this.speakerphoneRequested = false;
                    }
                }
            }
        }
        else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)) {
            // On disconnect, SCO is stopped if it was on, and the speaker is offered again unless
            // a wired headset is plugged in.
            if (AudioUtil.isBluetoothAudioDevice(device)) {
                AppLog.logDebug("AudioHandler", "onReceive - Bluetooth audio device disconnected");
                this.bluetoothDevice = null;
                if (this.scoOn) {
                    this.scoOn = false;
                    this.audioManager.stopBluetoothSco();
                }
                this.bluetoothAudioConnected = false;
                if (!this.audioManager.isWiredHeadsetOn()) {
                    notifySpeakerphoneAvailable(true);
                }
            }
        }
        else if (("android.media.ACTION_SCO_AUDIO_STATE_UPDATED".equals(action)) || ("android.media.SCO_AUDIO_STATE_CHANGED".equals(action))) {
            int scoState = intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", 0);

            // A missing previous state defaults to -1, which never matches a real state, so the
            // update is handled.
            int previousScoState = intent.getIntExtra("android.media.extra.SCO_AUDIO_PREVIOUS_STATE", -1);
            if (scoState != previousScoState)
            {
                // Only this branch locks the handler. SCO state 0 means disconnected and 1 means
                // connected; other values are ignored.
                synchronized (this)
                {
                    if (scoState == 0)
                    {
                        AppLog.logDebug("AudioHandler", "onReceive - bluetooth audio disabled");
                        if ((this.audioManager.isBluetoothScoOn()) || (this.audioManager.isBluetoothA2dpOn())) {
                            this.audioManager.setBluetoothScoOn(false);
                        }

                        this.scoOn = false;
                    }
                    else if (scoState == 1)
                    {
                        AppLog.logDebug("AudioHandler", "onReceive - bluetooth audio enabled");
                        if ((!this.audioManager.isBluetoothScoOn()) && (!this.audioManager.isBluetoothA2dpOn())) {
                            AppLog.logError("AudioHandler", "onReceive - bt sco is off");
                        }
                        else {
                            this.audioManager.setBluetoothScoOn(true);
                        }
                        this.scoOn = true;
                    }
                }
            }
        } else {
            // Headset plugs are ignored while Bluetooth audio is connected, because Bluetooth
            // already keeps the speaker unavailable.
            if (("android.intent.action.HEADSET_PLUG".equals(action)) && 
                    (!this.bluetoothAudioConnected)) {
                if (this.audioManager.isWiredHeadsetOn())
                    notifySpeakerphoneAvailable(false);
                else
                    notifySpeakerphoneAvailable(true);
            }
        }
    }


}
