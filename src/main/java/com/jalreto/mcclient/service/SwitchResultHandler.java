/*
 * Runs on the looper the task's handler was built on. Message 0 means success, 1 and 2 mean
 * failure, and anything else is ignored. Both handled paths first interrupt and drop the worker
 * thread, so a later startSearch can start another.
 */
package com.jalreto.mcclient.service;

import android.os.Handler;
import android.os.Message;

import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.settings.SettingsStore;
import com.jalreto.mcclient.gui.settings.SimCardStore;
import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.nordemex.nfonclient.gui.R;

// Handler that receives the results from the request.
final class SwitchResultHandler extends Handler {
    final SimSwitchTask task;
	SwitchResultHandler(SimSwitchTask task) {
        this.task = task;
    }
    
	@Override
	public final synchronized void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// terminate the searching thread
			if (task.searchThread != null) {
                task.searchThread.interrupt();
                task.searchThread = null;
	        	}
            AppUtils.log(MCClient.getAppContext(), R.string.sim_switched_success_title);
            // record that the number has been updated
            SipService.getInstance();
            // The new number is saved; with fallback on, the stored SIM number is also mapped to
            // it in SimCardStore.
            SettingsStore.saveSimNumber(task.newNumber);
            if (task.fallbackEnabled) {
                SimCardStore store = new SimCardStore(SipService.getInstance());
                store.saveSimNumber(AppSettings.getStoredSimNumber(), task.newNumber);
            }
            break;
			
		case 1:
		case 2:
			// terminate the searching thread
			if (task.searchThread != null) {
                task.searchThread.interrupt();
                task.searchThread = null;
	        	}
			// msg.obj must be a String or null; an empty or null text falls back to the generic
			// failure string.
			String errorMessage = (String) msg.obj;
			if (AppUtils.isNotEmpty(errorMessage)) {
				AppUtils.log(MCClient.getCurrentActivity(), errorMessage);
			} else {
				AppUtils.log(MCClient.getCurrentActivity(), R.string.sim_switched_failure_title);
			}
			break;

		default:
			break;
		}
	}
}
