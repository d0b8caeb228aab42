/*
 * Waits delayMs on the thread that runs it, then asks the AudioHandler's AudioManager to start
 * Bluetooth SCO, but only if the handler still reports Bluetooth audio connected and holds audio
 * focus. Interrupts and other exceptions are logged, not rethrown.
 */
package com.jalreto.mcclient.media;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.AppLog;

final class DelayedBluetoothMicRoute
    implements Runnable
{
    final int   delayMs;
	final AudioHandler handler;
	DelayedBluetoothMicRoute(final AudioHandler handler, final int delayMs)
	{
	    super();
		this.handler = handler;
		this.delayMs = delayMs;
	}

	@Override
	public final void run()
	{
		// Wait before asking for the SCO link
		try
		{
			Thread.sleep(this.delayMs);
			if(handler.bluetoothAudioConnected)
			{
				if(handler.hasAudioFocus())
				{
					AppLog.logDebug("AudioHandler", "forceMicBluetooth(" + this.delayMs + ") - delayed - attempt audio rerouting");
					handler.audioManager.startBluetoothSco();
				}
			}
		}
		catch(Exception ex)
		{
			AppUtils.log("AudioHandler", "forceMicBluetooth exception:", ex);
		}
	}
}
