package com.jalreto.ui.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * Image class defines an Android bitmap holder.
 * </p>
 */

public class Image {

	private Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Creates an empty image of the given size.
	 *
	 * @param w
	 *            width.
	 * @param h
	 *            height.
	 * @return Image produced from width and height.
	 */
	public static Image create(int w, int h) {
		// Uses ARGB_8888 so the new image keeps an alpha channel.
		Bitmap.Config c = Bitmap.Config.ARGB_8888;
		Bitmap newBitmap = Bitmap.createBitmap(w, h, c);
		return new Image(newBitmap);
	}

	/**
	 * Creates an empty image with the size of the given image.
	 *
	 * @param fromIm
	 *            is the image whose size is used.
	 * @return Image of the same size as the given image.
	 */
	private static Image copy(Image fromIm) {
		// Only the size is copied; the pixels start out blank.
		Image img = create(fromIm.getWidth(), fromIm.getHeight());
		return img;
	}

	/**
	 * Construct Image from input stream.
	 *
	 * @exception IOException
	 *                if there is no image available.
	 * @param stream
	 *            of byte data representing image data.
	 * @return Image corresponding to given data.
	 */
	private static Image load(InputStream stream) throws IOException {

		// decode into Android bitmap; fail if the data cannot be decoded
		Bitmap bm = BitmapFactory.decodeStream(stream);
		// decodeStream returns null for data it cannot decode, and that becomes an IOException.
		if (bm == null) {
			throw new IOException();
		}
		Image img = new Image(bm);
		return img;
	}

	/**
	 * Loads image from the named resource.
	 *
	 * @param name
	 *            The name of the resource to use to obtain the data. 
	 * @return a new Image with the given data
	 *
	 * @throws IOException
	 *             if an error occurs loading the image
	 */
	private static Image load(String name) throws IOException {

		// A missing resource gives a null stream; the null bitmap that follows is reported as an
		// IOException.
		Bitmap bm = BitmapFactory.decodeStream(Image.class.getResourceAsStream(name));
		if (bm == null) {
			throw new IOException();
		}
		Image image = new Image(bm);
		return image;
	}

	/**
	 * Decode image data bytes.
	 *
	 * @param data
	 *            bytes representing image data.
	 * @param offset
	 *            where in array image data begins.
	 * @param length
	 *            interval size of image data starting from offset.
	 * @exception IllegalArgumentException
	 *                where data cannot be decoded.
	 * @return Image object representing given data defined by parameters.
	 */
	private static Image decode(byte[] data, int offset, int length) {

		Bitmap bm = BitmapFactory.decodeByteArray(data, offset, length);

		if (bm == null) {
			throw new IllegalArgumentException("Could not decode image data");
		}
		Image img = new Image(bm);
		return img;
	}
	
	/**
	 * Construct an image from given RGB
	 *
	 * @param rgbData
	 *            int array representing RGB data of the Image
	 * @param width
	 *            of the Image to be created
	 * @param height
	 *            of the image to be created
	 * @param alpha
	 *            true if <code>rgbData</code> alpha info be used
	 * @return specified image based on given RGB data
	 */
	private static Image create(int[] rgbData, int width, int height,
			boolean alpha) {

		// Without alpha, RGB_565 is used and the alpha bytes of rgbData are dropped.
		Bitmap.Config conf = alpha ? Bitmap.Config.ARGB_8888
								   : Bitmap.Config.RGB_565;
		Bitmap bm = Bitmap.createBitmap(rgbData, width, height, conf);

		return new Image(bm);
	}
	
	/**
	 * Always returns false.
	 *
	 * @return false
	 */
	private static boolean isEmpty() {
		return false;
	}

	/**
	 * Gets the image's RGB into the given array.
	 *
	 * @param rgb
	 *            is the RGB data array to fill
	 * @param offset
	 *            is the offset within the array 
	 * @param scanlength
	 *            is the stride to use through the array
	 * @param x
	 *            is the left edge of the getting range 
	 * @param y
	 *            is the upper edge of the getting range 
	 * @param width
	 *            is the width of the getting range 
	 * @param height
	 *            is the height of the getting range 
	 */
	private void getRGB(int[] rgb, int offset, int scanlength, int x, int y,
			int width, int height) {

		// With no bitmap the array is left untouched.
		if (this.bitmap != null) {
			this.bitmap.getPixels(rgb, offset, scanlength, x, y, width, height);
		}
	}

	/**
	 * Returns the underlying bitmap.
	 *
	 * @return Bitmap. 
	 */
	public final Bitmap getBitmap() {
		return this.bitmap;
	}

	/**
	 * Returns the image width.
	 *
	 * @return width
	 */
	public final int getWidth() {
		// A missing bitmap counts as size 0.
		if (this.bitmap == null) {
			return 0;
		} else {
			return this.bitmap.getWidth();
		}
	}

	/**
	 * Returns the image height.
	 *
	 * @return height
	 */
	public final int getHeight() {
		if (this.bitmap == null) {
			return 0;
		} else {
			return this.bitmap.getHeight();
		}
	}

	/**
	 * Creates Graphics context from this image object.
	 *
	 * @return Graphics context.
	 */
	public final Graphics getGraphics() {
        // Each call builds a new Graphics on a new Canvas over the same bitmap.
        return new Graphics(bitmap);
	}

}
