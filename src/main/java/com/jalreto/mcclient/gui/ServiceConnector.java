/*
 * Starts and binds the SIP service, registers the client's SipListener once the binder arrives,
 * and removes it again on disconnect. The constructor both starts and binds: starting keeps the
 * service running after this connector unbinds, and BIND_AUTO_CREATE creates the service if it is
 * not running. The binder is cast to SipServiceStub, so the service must hand out that type. The
 * static instance always points at the newest connector until that one disconnects.
 */
package com.jalreto.mcclient.gui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.service.SipListener;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.SipServiceStub;

/**
 * Starts the SIP service, binds to it and hands the client's listener to it. The last connector
 * created is the one getInstance returns.
 */
public final class ServiceConnector implements ServiceConnection {

	private static final String TAG = "ServiceConnector";

	private static ServiceConnector instance;

	private final Context context;

	private final SipListener listener;

	private final ConnectionListener connectionListener;

	/** The bound service, null while not connected. */
	private SipServiceStub service;

	public ServiceConnector(final Context context, final SipListener listener,
			final ConnectionListener connectionListener) {
		this.context = context;
		this.listener = listener;
		this.connectionListener = connectionListener;
		// Set before binding, so getInstance already works while the connection is pending;
		// getService returns null until onServiceConnected runs.
		instance = this;
		final Intent intent = new Intent(context, SipService.class);
		context.startService(intent);
		context.bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	public static ServiceConnector getInstance() {
		return instance;
	}

	/** Returns the bound service, or null while not connected. */
	public SipServiceStub getService() {
		return service;
	}

	/** Removes the listener and unbinds from the service. */
	public void disconnect() {
		if (service != null) {
			service.removeListener2(listener);
			service = null;
		}
		// Runs even when the service never connected, because the binding exists from the
		// constructor on. Android rejects unbinding a connection twice, so call this once per
		// connector.
		context.unbindService(this);
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder binder) {
		AppUtils.log(TAG, "connected to " + name, LogLevel.DEBUG);
		service = (SipServiceStub) binder;
		service.addListener2(listener);
		connectionListener.onConnectionChanged();
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		AppUtils.log(TAG, "disconnected from " + name, LogLevel.DEBUG);
		// The binding stays, and Android may call onServiceConnected again when the service comes
		// back, which adds the listener anew.
		service = null;
		connectionListener.onConnectionChanged();
	}

	/** Returns whether the bound service still needs a valid licence. */
	public boolean isActivationNeeded() {
		return service != null && service.isActivationRequired();
	}
}
