/*
 * Reacts to the Bluetooth headset profile proxy becoming available or going away, writing the
 * results straight into an AudioHandler's fields. On connect it stores the proxy, takes the first
 * connected device that AudioUtil accepts as an audio device, routes audio to it and records
 * whether its SCO audio link is already up. On disconnect only the proxy is cleared.
 */
package com.jalreto.mcclient.media;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import com.jalreto.mcclient.service.AppLog;

final class BluetoothServiceListener implements BluetoothProfile.ServiceListener {
    final AudioHandler audioHandler;

    BluetoothServiceListener(final AudioHandler audioHandler) {
        this.audioHandler = audioHandler;
    }

    @Override
    public final void onServiceConnected(final int profile, final BluetoothProfile proxy) {
        AppLog.logDebug("AudioHandler", "onServiceConnected()");
        // Other profiles are ignored.
        if (profile == BluetoothHeadset.HEADSET) {
            audioHandler.bluetoothProxy = proxy;
            for (final BluetoothDevice device : ((BluetoothHeadset) audioHandler.bluetoothProxy).getConnectedDevices()) {
                if (AudioUtil.isBluetoothAudioDevice(device)) {
                    audioHandler.bluetoothDevice = device;
                    AudioHandler.routeAudioToBluetooth(audioHandler);
                    audioHandler.scoOn = ((BluetoothHeadset) audioHandler.bluetoothProxy).isAudioConnected(audioHandler.bluetoothDevice);
                    return;
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(int n) {
        AppLog.logWarning("AudioHandler", "onServiceDisconnected()");
        audioHandler.bluetoothProxy = null;
    }
}
