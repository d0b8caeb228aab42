/*
 * Hands its intent to FmcCallBroadcastReceiver.handleIntent and starts MCClient in a new task only
 * when no SipService instance exists. It finishes at once, so it never stays on screen.
 */
package com.jalreto.mcclient.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalreto.mcclient.gui.MCClient;

/**
 * Takes the FMC call intents (fmccall: and http://www.fmccall.com/ links, the FMCCALL action),
 * brings up the client and has FmcCallBroadcastReceiver place the call once it is registered.
 */
public final class FmcCallActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FmcCallBroadcastReceiver.handleIntent(getIntent());
		if (SipService.getInstance() == null) {
			startActivity(new Intent(this, MCClient.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		finish();
	}
}
