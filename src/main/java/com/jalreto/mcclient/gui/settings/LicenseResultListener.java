/*
 * Receives the result of a license activation for LicensingSettings. On success it shows the
 * license key and an already-activated note, saves the key under "license_key" and marks the owner
 * activated. In every case it then calls finishActivation on the owner, so failures also end the
 * activation.
 */
package com.jalreto.mcclient.gui.settings;

import com.jalreto.mcclient.gui.ActivationResultCallback;
import com.jalreto.mcclient.service.AppLog;
import com.nordemex.nfonclient.gui.R;

final class LicenseResultListener implements ActivationResultCallback {
    final LicensingSettings owner;

    LicenseResultListener(final LicensingSettings owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(final boolean result) {
        AppLog.logError("LicensingSettings", "result" + result);
        if (result) {
            this.owner.findPreference("license_key")
                    .setSummary(
                            this.owner.license.getKey());
            this.owner.findPreference("expire").setSummary(
                    R.string.already_activated);
            this.owner.savePreference("license_key", this.owner.license
                    .getKey());
            this.owner.setActivated(Boolean.valueOf(true));
        }
        LicensingSettings.finishActivation(this.owner);
    }
}
