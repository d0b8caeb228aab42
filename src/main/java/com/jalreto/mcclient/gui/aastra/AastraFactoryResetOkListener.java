/*
 * Runs the factory reset once the user confirms. Settings go back to defaults, and feature_c.txt
 * and lcr.dat are removed from app storage and from external storage. The client is stopped if a
 * restart was requested, and the settings screen is closed.
 */
package com.jalreto.mcclient.gui.aastra;

import android.content.DialogInterface;

import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.settings.SettingsStore;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.StoragePaths;
import com.jalreto.mcclient.service.AppLog;

import java.io.File;

/**
 * OK listener: the user confirmed the factory reset, so the settings are reset
 * and the stored feature and LCR files are deleted.
 *
 */
final class AastraFactoryResetOkListener implements DialogInterface.OnClickListener {
	final AastraFactoryResetDialog resetDialog;

	AastraFactoryResetOkListener(AastraFactoryResetDialog factoryResetDialog) {
		this.resetDialog = factoryResetDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (resetDialog.logEnabled) {
			AppLog.logDebug(resetDialog.logTag, "OK key pressed");
		}

		// Any exception skips the remaining steps and is only printed. Steps already done stay
		// done, so settings are reset even if a later file step fails.
		try {

			// now reset all settings to factory!
			SettingsStore.resetToDefaults(resetDialog.context);

			// Internal files live in the service context's files directory; the trailing separator
			// lets the file names be appended directly.
			String appDataPath = SipService.getServiceContext().getFilesDir()
					.getAbsolutePath()
					+ File.separator;

			File internalFeature = new File(appDataPath + "feature_c.txt");
			File internalLCR = new File(appDataPath + "lcr.dat");
			// exists() guards each delete, so only files that were present are deleted and logged.
			if (internalFeature.exists()) {
				boolean internalFeatureDeleted = internalFeature.delete();
				AppLog.logDebug(resetDialog.logTag, "internalFeature deleted?: "
						+ internalFeatureDeleted);
			}
			if (internalLCR.exists()) {
				boolean internalLCRDeleted = internalLCR.delete();
				AppLog.logDebug(resetDialog.logTag, "internalLCR deleted?: "
						+ internalLCRDeleted);
			}

			// External copies are deleted through StoragePaths without an exists() check, and the
			// result is only logged.
			boolean externalFeatureDeleted = StoragePaths
					.deleteFile(new File(StoragePaths.getExternalStorageDir()
							+ "feature_c.txt"));
			AppLog.logDebug(resetDialog.logTag, "externalFeature deleted?: "
					+ externalFeatureDeleted);

			boolean externalLCRDeleted = StoragePaths
					.deleteFile(new File(StoragePaths.getExternalStorageDir()
							+ "lcr.dat"));
			AppLog.logDebug(resetDialog.logTag, "externalLCR deleted?: "
					+ externalLCRDeleted);

			// restartRequested is set by showRestartDialog before the dialog is shown.
			if (resetDialog.restartRequested) {
				MCClient.getInstance().stopClient();
				AppLog.logDebug(resetDialog.logTag, "client is stopped");
			}

			// The settings screen is closed last, after the files and the client have been
			// handled.
			AastraSettingsScreen.getInstance().finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
