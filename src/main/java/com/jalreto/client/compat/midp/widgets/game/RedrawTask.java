package com.jalreto.client.compat.midp.widgets.game;

import com.jalreto.ui.widgets.Graphics;

/**
 * A task to redraw the layer in UI thread.
 * 
 */
final class RedrawTask implements Runnable {

	/** the layer */
	final BufferedLayer owner;

	/** the x offset on the canvas */
	final int offsetX;

	/** the y offset on the canvas */
	final int offsetY;

	/** the width */
	final int width;

	/** the height */
	final int height;

	/**
	 * Creates the task.
	 * 
	 * @param layer
	 *            the layer to redraw
	 * @param w
	 *            width
	 * @param h
	 *            height
	 */
	RedrawTask(BufferedLayer layer, int w, int h) {
		this.owner = layer;
		// Offsets are always 0, so the repaint region starts at the layer's top-left.
		this.offsetX = 0;
		this.offsetY = 0;
		this.width = w;
		this.height = h;
	}

	/**
	 * Swaps the buffers, releases the waiting thread and redraws a region of
	 * the layer.
	 */
	@Override
	public final void run() {
		// Swaps front and back buffer on the UI thread, then clears the new back buffer so the
		// next frame starts empty.
		Graphics tmp = owner.frontBuffer;
		owner.frontBuffer = owner.backBuffer;
		owner.backBuffer = tmp;
		owner.backBuffer.clear();
		// The waiting drawer is released before repaint so it can continue drawing while the
		// repaint is queued.
		synchronized (owner.lock) {
			owner.lock.notify();
		}
		owner.repaint(offsetX, offsetY, width, height);
	}
}
