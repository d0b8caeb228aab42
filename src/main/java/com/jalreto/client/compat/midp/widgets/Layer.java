/*
 * Abstract base of a layer that draws into the view of its host's window. Size and redraw requests
 * go straight to that view, which is looked up through host on every call, so host must be set
 * before any of them run. Subclasses draw in paint and keep their own flag bits, marked through
 * setActive and setPending. bitIndex turns a mask into the position of its lowest bit.
 */
package com.jalreto.client.compat.midp.widgets;

import android.view.View;

import com.jalreto.platform.core.api.host.Host;
import com.jalreto.ui.widgets.Graphics;

/**
 * A layer drawn into the view of its host's window. Its size is the size of that view.
 */
public abstract class Layer {

	/** the host that shows the layer, set by the subclass */
	protected Host host;

	/**
	 * Returns the width.
	 * 
	 * @return the width of the host's view
	 */
	public final int getWidth() {
		return view().getWidth();
	}

	/**
	 * Returns the height.
	 * 
	 * @return the height of the host's view
	 */
	public final int getHeight() {
		return view().getHeight();
	}

	/**
	 * Asks for a region of the layer to be drawn again.
	 * 
	 * @param x
	 *            the left coordinate
	 * @param y
	 *            the top coordinate
	 * @param width
	 *            the width
	 * @param height
	 *            the height
	 */
	public final void repaint(int x, int y, int width, int height) {
		// View.invalidate takes left, top, right and bottom edges, so width and height are added
		// to the origin: x=10, y=20, width=30, height=40 marks 10,20 to 40,60.
		view().invalidate(x, y, x + width, y + height);
	}

	/**
	 * Draws the layer.
	 * 
	 * @param g
	 *            the graphics to draw on
	 */
	public abstract void paint(Graphics g);

	/**
	 * Flags a mask as active.
	 * 
	 * @param mask
	 *            one of the flag bits
	 */
	protected abstract void setActive(int mask);

	/**
	 * Flags a mask as pending.
	 * 
	 * @param mask
	 *            one of the flag bits
	 */
	protected abstract void setPending(int mask);

	/**
	 * Returns the index of the lowest bit set in a mask.
	 * 
	 * @param mask
	 *            the mask
	 * @return the bit index, -1 if no bit is set
	 */
	protected final int bitIndex(int mask) {
		// Zero is handled first because numberOfTrailingZeros(0) gives 32. Otherwise the lowest
		// set bit wins: 0x8 gives 3, and 0x6 gives 1.
		return mask == 0 ? -1 : Integer.numberOfTrailingZeros(mask);
	}

	private View view() {
		// Not cached, so the view the host gives now is always the one measured or invalidated.
		return host.getWindowHost().getView();
	}
}
