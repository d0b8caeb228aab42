/*
 * Timer task that asks each registered StoragePaths instance to rotate its log file once it
 * reaches the size limit.
 */
package com.jalreto.mcclient.service;

import java.util.List;
import java.util.TimerTask;

final class LogRotateTask extends TimerTask
{
	@Override
	public final void run() {
		if (StoragePaths.instances != null)
			for (final StoragePaths current : (List<StoragePaths>) StoragePaths.instances)
				current.rotateIfTooLarge();
	}

	public LogRotateTask() {}
}
