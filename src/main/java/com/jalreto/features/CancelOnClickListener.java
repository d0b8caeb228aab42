package com.jalreto.features;

import android.content.DialogInterface;

/**
 * Implements an OnClickListener that just cancels the dialog when clicked.
 */
final class CancelOnClickListener implements DialogInterface.OnClickListener {
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
