/*
 * Runs the task, then reposts itself after the owner's period while that period is positive;
 * cancel sets the period to -1, which stops it.
 */
package com.jalreto.mcclient.service;

final class RepeatingRunnable implements Runnable
{
	final DelayedRunner owner;
	private final Runnable task;

	public RepeatingRunnable(DelayedRunner owner, Runnable task)
	{
		this.owner = owner;
		this.task = task;
	}

	public final void run()
	{
		task.run();
		if (owner.period > 0)
			owner.handler.postDelayed(this, owner.period);
	}
}
