/*
 * Runs on the task's worker thread: sends the request, then posts message 0 on success or message
 * 1 with the result's SIM_SWITCH text on failure.
 */
package com.jalreto.mcclient.service;

import android.os.Message;

// Runnable that sends the switch request.
final class SwitchRunnable implements Runnable {
    final SimSwitchTask task;
    SwitchRunnable(SimSwitchTask task) {
        this.task = task;
    }
    
    @Override
    public final void run() {
		DownloadResult result = task.sendSwitchRequest();
        if (result.isSuccessful()) {
            task.resultHandler.sendEmptyMessage(0);
        } else {
    		// on a failed request, rebuild the query from the new number and retry once
    		if (result.getStatus() == -5) {
    			AppLog.logWarning(SimSwitchTask.TAG, "sendRequest() - request failed - retrying with fallback.");
    			task.buildQueryUrl(task.newNumber);
    			result = task.sendSwitchRequest();
    			if (result.isSuccessful()) {
    				task.resultHandler.sendEmptyMessage(0);
    				return;
    			}
    		}

            Message message = new Message();
            message.what = 1;
            message.obj = result.getMessage(DownloadSource.SIM_SWITCH);
            task.resultHandler.sendMessage(message);
        }
    }
}
