package com.jalreto.client.compat.midp.widgets.game;

import android.graphics.Bitmap;

import com.jalreto.ui.widgets.Graphics;

/**
 * A layer with a backing buffer. Supports buffering.
 */
public abstract class BufferedLayer extends com.jalreto.client.compat.midp.widgets.Layer {

	public static final int FLAG_2 = 0x000002;

	public static final int FLAG_64 = 0x000040;

	public static final int FLAG_32 = 0x000020;

	public static final int FLAG_4 = 0x000004;

	public static final int FLAG_256 = 0x000100;

	public static final int FLAG_512 = 0x000200;

	public static final int FLAG_1024 = 0x000400;

	public static final int FLAG_2048 = 0x000800;

	public static final int FLAG_4096 = 0x001000;

	/** the bits flagged as active */
	private int activeMask;

	/** the bits to clear from the active mask on the next take */
	private int pendingMask;

	/** the buffer back buffer Graphics, lock for the buffer swap */
	Object lock;

	/** the buffer that is painted */
	Graphics frontBuffer;

	/** the buffer that is drawn into */
	Graphics backBuffer;

	/**
	 * Constructs the layer.
	 */
	public BufferedLayer() {
		lock = new Object();
	}

	/**
	 * Swaps the buffers on the UI thread and waits until that is done.
	 * 
	 * @param w
	 *            the width
	 * @param h
	 *            the height
	 */
	private void redrawOnUiAndWait(int w, int h) {
		// The task is posted while holding the lock, and wait() releases it, so RedrawTask cannot
		// notify until this thread is waiting; a notify before the wait would be lost.
		synchronized (lock) {
			host.getActivity().runOnUiThread(new RedrawTask(this, w, h));
			try {
				// Interruptions and other exceptions are swallowed, so the caller may return
				// before the swap has happened.
				lock.wait();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Creates the buffers if needed.
	 * 
	 * @return the graphics object to access the back buffer.
	 */
	private final Graphics ensureBuffers() {
		// Both bitmaps take the current layer size when first created; they are not rebuilt if the
		// size changes later.
		if (frontBuffer == null) {
			Bitmap bmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			frontBuffer = new Graphics(bmap);
		}
		if (backBuffer == null) {
			Bitmap bmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			backBuffer = new Graphics(bmap);
		}
		return backBuffer;
	}

	/**
	 * Swaps the buffers for the whole layer on the UI thread and waits until
	 * that is done.
	 */
	private void redrawAndWait() {
		int width = getWidth();
		int height = getHeight();
		synchronized (lock) {
			host.getActivity().runOnUiThread(new RedrawTask(this, width, height));

			try {
				lock.wait();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Draws the front buffer on the given canvas.
	 * 
	 * @param g
	 *            the canvas to draw on
	 */
	@Override
	public final void paint(Graphics g) {
		// Nothing is painted until the first swap has produced a front buffer.
		if (frontBuffer != null) {
			g.getCanvas().drawBitmap(frontBuffer.getBitmap(), 0, 0, null);
		}
	}

	/**
	 * Returns the active mask and clears the pending bits from it.
	 */
	private int takeActiveMask() {
		int mask = activeMask;
		// The returned mask still includes the pending bits; they are cleared only for the next
		// call.
		activeMask &= ~pendingMask;
		pendingMask = 0;
		return mask;
	}

	/**
	 * Flags a mask as active.
	 */
	@Override
	protected final void setActive(int mask) {
		int index = bitIndex(mask);
		if (index >= 0) {
			// Only the bit found by bitIndex is set, as 1 << index; a negative index is ignored.
			int newMask = 1 << index;
			activeMask |= newMask;
			// Making a bit active cancels any pending clear for it.
			pendingMask &= ~newMask;
		}
	}

	/**
	 * Flags a mask as pending.
	 */
	@Override
	protected final void setPending(int mask) {
		int index = bitIndex(mask);
		if (index >= 0) {
			int newMask = 1 << index;
			pendingMask |= newMask;
		}
	}
}
