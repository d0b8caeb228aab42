/*
 * Timer task that fetches a fresh LCR file through downloadLcr(null), then reloads the LCR table.
 */
package com.jalreto.mcclient.service;

import com.jalreto.features.LcrTable;

import java.util.TimerTask;

final class RefreshTask extends TimerTask
{
	final LcrRefresher owner;

	RefreshTask(LcrRefresher lcrRefresher)
	{
		owner = lcrRefresher;
	}

	public final void run()
	{
		LcrRefresher.downloadLcr(null);
		LcrTable.loadTable();
	}
}
