/*
 * Performs the factory reset when OK is pressed in FactoryResetDialog. onClick logs the user off
 * if the service state is not 0. When the owner has a context it clears stored settings and the
 * contact database. It then deletes local feature, LCR and CA files, resets the registrars,
 * finishes the settings screen and shows a confirmation whose button is handled by
 * ResetDoneListener. Logoff has its own try block, so a failed logoff does not stop the reset.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.contacts.UnifiedContactsHandler;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.ServiceConnector;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.StoragePaths;
import com.jalreto.mcclient.sip.RegistrarManager;
import com.nordemex.nfonclient.gui.R;

import java.io.File;

/**
 * <p>called when user presses ok - performs the factory reset</p>
 * 
 */
final class OkClickListener implements DialogInterface.OnClickListener {
    final FactoryResetDialog owner;

    OkClickListener(final FactoryResetDialog owner) {
        this.owner = owner;
    }

    /**
     * deletes all locally stored files
     */
    private static void deleteLocalFiles() {
        // Internal files sit directly under the service's files directory; the separator is
        // appended so the file names below can simply be concatenated.
        final String rootPath = SipService.getInstance().getFilesDir().getAbsolutePath()
                + File.separator;
        final File internalFeature = new File(rootPath + "feature_c.txt");
        final File internalLCR = new File(rootPath + "lcr.dat");
        final File internalCA = new File(rootPath + "CA.crt");
        // Each internal file is deleted only if it exists, and the result of delete is only
        // logged, so a file that cannot be removed does not stop the reset.
        if (internalFeature.exists()) {
            final boolean deleted = internalFeature.delete();
            AppUtils
                    .log("FactoryReset", "internalFeature deleted?: " + deleted,
                            LogLevel.DEBUG);
        }
        if (internalLCR.exists()) {
            final boolean deleted = internalLCR.delete();
            AppUtils.log("FactoryReset", "internalLCR deleted?: " + deleted,
                    LogLevel.DEBUG);
        }
        if (internalCA.exists()) {
            final boolean deleted = internalCA.delete();
            AppUtils
                    .log("FactoryReset", "internalCA deleted?: " + deleted,
                            LogLevel.DEBUG);
        }
        // External copies go through StoragePaths.deleteFile with no existence check here, and the
        // outcome is only logged.
        boolean deleted = StoragePaths.deleteFile(new File(StoragePaths
                .getExternalPath()
                + "feature_c.txt"));
        AppLog.logDebug("FactoryReset", "externalFeature deleted?: "
                + deleted);
        deleted = StoragePaths.deleteFile(new File(StoragePaths.getExternalPath()
                + "lcr.dat"));
        AppLog.logDebug("FactoryReset", "externalLCR deleted?: " + deleted);
        
        // leave external CA do not delete!!!
    }

    /**
     * method to show dialog indicating that all data have been reset.
     */
    private void showResetDoneDialog() {
        // Built on the MCClient instance rather than the settings screen, which onClick finishes
        // just before this. setCancelable(false) means the dialog closes only through the button
        // handled by ResetDoneListener.
        final AlertDialog.Builder builder = new AlertDialog.Builder(MCClient
                .getInstance());
        builder.setMessage(R.string.factory_reset_done).setCancelable(false)
                .setNegativeButton(R.string.dialog_ok,
                        new ResetDoneListener(this));
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
     *      int)
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        AppUtils.log("FactoryReset", "OK key pressed", LogLevel.DEBUG);
        // Any exception during logoff, including a missing service, is only logged, so the reset
        // steps below still run.
        try { // logoff first
            final ServiceConnector serviceConnector = ServiceConnector.getInstance();
            if (serviceConnector.getService().getState() != 0) {
                serviceConnector.getService().logoff();
            }
        } catch (final Exception e) {
            AppUtils.log("FactoryReset", e);
        }
        try {
            if (this.owner.context != null) {
                // delete all stored settings
                SettingsStore.clearAll(this.owner.context);

                // delete content of contact database
                UnifiedContactsHandler.getInstance(this.owner.context).deleteDatabase2();
            }

            // Delete internal and external feature + lcr files and the internal CA
            deleteLocalFiles();

            RegistrarManager.getInstance().resetRegistrars();

            // The settings screen is closed before the done dialog appears. An exception anywhere
            // in this block skips the remaining steps and is only logged.
            SettingsScreen.getInstance().finish();
            showResetDoneDialog();
        } catch (final Exception e) {
            AppUtils.log("FactoryReset", e);
        }
    }
}
