package com.jalreto.client.compat.midp.widgets.game;

import com.jalreto.ui.widgets.Graphics;
import com.jalreto.ui.widgets.Image;

/**
 * A sprite is a single image with its position.
 */
public final class Sprite {

	/** no transformation */
	public static final int NONE = 0;

	public static final int MIRROR = 2;

	public static final int ROT_180 = 3;

	public static final int ROT_270 = 6;

	public static final int ROT_90 = 5;

	public static final int MIRROR_ROT_90 = 7;

	public static final int MIRROR_ROT_180 = 1;

	public static final int MIRROR_ROT_270 = 4;

	/** the image */
	private Image frame;

	/** the left coordinate */
	private int x = 0;

	/** the top coordinate */
	private int y = 0;

	/** the width */
	private int width = 0;

	/** the height */
	private int height = 0;

	/** the reference x pixel */
	private int refX = 0;

	/** the reference y pixel */
	private int refY = 0;

	/** the transformation */
	private int transform = 0;

	/**
	 * Creates a sprite from an image
	 * 
	 * @param f
	 *            the image
	 */
	private Sprite(Image f) {
		// The size is taken from the image; setFrame updates it the same way.
		frame = f;
		width = frame.getWidth();
		height = frame.getHeight();
	}

	/**
	 * Gets the width.
	 * 
	 * @return the width
	 */
	private int getWidth() {
		return width;
	}

	/**
	 * Sets the transformation
	 * 
	 * @param newValue
	 *            the transformation
	 */
	private void setTransform(int newValue) {
		transform = newValue;
	}

	/**
	 * Sets the position by pixels
	 * 
	 * @param x1
	 *            the left coordinate
	 * @param y1
	 *            the top coordinate
	 */
	private void setPosition(int x1, int y1) {
		x = x1;
		y = y1;
	}

	/**
	 * Paints the sprite
	 * 
	 * @param g
	 *            the graphic object
	 */
	private void paint(Graphics g) {
		// Only ROT_90, ROT_180 and ROT_270 rotate; MIRROR and the mirrored variants fall to angle
		// 0 and draw without mirroring.
		if (transform == NONE) {
			g.drawImage(frame, x, y);
		} else {
			float angle;
			switch (transform) {
			case ROT_90:
				angle = 90;
				break;

			case ROT_180:
				angle = 180;
				break;

			case ROT_270:
				angle = 270;
				break;

			default:
				angle = 0;
				break;
			}
			// The pivot is the reference pixel in canvas coordinates, for example position (10,
			// 20) with ref (4, 4) rotates around (14, 24).
			int pivotX = x + refX;
			int pivotY = y + refY;
			g.getCanvas().rotate(angle, pivotX, pivotY);
			g.drawImage(frame, x, y);
			// Rotating back by the same angle restores the canvas for later drawing.
			g.getCanvas().rotate(-angle, pivotX, pivotY);
		}
	}

	/**
	 * Changes the frame of the sprite
	 * 
	 * @param image
	 *            the new frame
	 */
	private void setFrame(Image image) {
		this.frame = image;
		width = frame.getWidth();
		height = frame.getHeight();
	}

	/**
	 * Indicates whether this sprite intersects another sprite.
	 * 
	 * @param other
	 *            the other sprite
	 * @return true if the sprites intersect
	 */
	private boolean collidesWith(Sprite other) {
		// Edges that only touch do not count; for example a 10-wide sprite at x 0 and another at x
		// 10 do not collide.
		return y + height > other.y && y < other.y + other.height
				&& x + width > other.x && x < other.x + other.width;
	}

	/**
	 * Gets the height.
	 * 
	 * @return the height
	 */
	private int getHeight() {
		return height;
	}

	/**
	 * Sets the reference pixel, relative to the position.
	 * 
	 * @param x1
	 *            the x coordinate
	 * @param y1
	 *            the y coordinate
	 */
	private void setRefPixel(int x1, int y1) {
		refX = x1;
		refY = y1;
	}

	/**
	 * Gets the reference x pixel
	 * 
	 * @return the x coordinate
	 */
	private int getRefX() {
		return refX;
	}

	/**
	 * Gets the reference y pixel
	 * 
	 * @return the y coordinate
	 */
	private int getRefY() {
		return refY;
	}
}
