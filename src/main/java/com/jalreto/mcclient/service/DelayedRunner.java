package com.jalreto.mcclient.service;

import android.os.Handler;
import android.os.Looper;

/**
 * Class to post Runnables, by default in the UI thread, once or repeating;
 * a posted Runnable can be cancelled
 */
public final class DelayedRunner
{
	/**
	 * Package-visible so RepeatingRunnable can repost itself on the same handler.
	 */
	final Handler handler;
	private RepeatingRunnable pendingTask;
	/**
	 * Repeat interval in ms; any value of 0 or below means run once.
	 */
	long period;
	
	public DelayedRunner()
	{
		// using the constructor that takes the main UI thread looper as a param
		// will result in the Runnable being executed in the main UI thread
		handler = new Handler(Looper.getMainLooper());
	}

	public DelayedRunner(Handler handler)
	{
		if (handler != null)
			this.handler = handler;
		else
			this.handler = new Handler();
	}

	/**
	 * Cancels a previously posted Runnable
	 */
	public final void cancel()
	{
		if (pendingTask != null)
		{
			// Setting period to -1 first stops a task that is running right now from posting
			// itself again.
			period = -1;
			handler.removeCallbacks(pendingTask);
			pendingTask = null;
		}
	}

	/**
	 * Post a Runnable once after an initial delay
	 * @param r the Runnable to execute
	 * @param delay the initial delay of the Runnable
	 */
	public final void postDelayed(Runnable r, long delay)
	{
		postRepeating(r, delay, -1);
	}

	/**
	 * Post a Runnable that will repeat
	 * @param r the Runnable to execute
	 * @param delay the initial delay of the Runnable
	 * @param interval the interval time to repeat
	 */
	public final void postRepeating(Runnable r, long delay, long interval)
	{
		// Only one task at a time: a new post replaces and cancels the earlier one.
		if(pendingTask != null)
		{
			cancel();
		}
		// assuming the Handler returns the same Thread as before since
		// otherwise this is not thread-safe!
		pendingTask = new RepeatingRunnable(this, r);
		// Set before posting, so the first run already sees the new interval.
		period = interval;
		handler.postDelayed(pendingTask, delay);
	}
}
