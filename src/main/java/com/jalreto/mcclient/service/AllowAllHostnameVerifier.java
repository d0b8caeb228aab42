package com.jalreto.mcclient.service;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/** Verifies hostnames by always returning 'true'. */
final class AllowAllHostnameVerifier implements HostnameVerifier {
    final SimSwitchTask task;
	AllowAllHostnameVerifier(SimSwitchTask task) {
        this.task = task;
    }

	@Override
	public final boolean verify(String ip, SSLSession sslSession) {
        return true;
    }
}
