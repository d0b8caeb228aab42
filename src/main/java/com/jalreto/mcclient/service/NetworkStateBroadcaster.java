/*
 * Each run sends the network-state request broadcast and reschedules itself on the service's
 * handler after intervalMs, which is read fresh each time.
 */
package com.jalreto.mcclient.service;

import android.content.Intent;

// Periodically broadcasts a request for the network state.
final class NetworkStateBroadcaster implements Runnable {
	final SipService service;
	NetworkStateBroadcaster(SipService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		Intent intent = new Intent("com.jalreto.mcclient.service.REQUEST_NETWORK_STATE");
		service.sendBroadcast(intent);
        // Removing pending copies first leaves at most one scheduled run of this instance, even if
        // run is also called from outside the handler.
        service.handler.removeCallbacks(this);
        service.handler.postDelayed(this, service.intervalMs);
	}
}
