package com.jalreto.client.compat.midp.widgets.game;

import com.jalreto.ui.widgets.Graphics;
import com.jalreto.ui.widgets.Image;

import java.lang.reflect.Array;

/**
 * A tile map is a layout of tiles that all have the same size. The individual
 * tiles can be assigned cell by cell/ And then the tile map will draw itself.
 * 
 */
public final class TileMap {

	/** whether to use caching */
	private boolean useCache = true;

	/** the backing cache */
	private Image cacheImage = null;

	/** the number of columns */
	private int cols = 0;

	/** the number of rows */
	private int rows = 0;

	/** the tile width */
	private int tileWidth = 0;

	/** the tile height */
	private int tileHeight = 0;

	/** the x origin */
	private int originX = 0;

	/** the y origin */
	private int originY = 0;

	/** the cell map of tiles */
	private int[][] cellMap;

	/** the start column */
	private int colStart;

	/** the end column */
	private int colEnd;

	/** the start row */
	private int rowStart;

	/** the end row */
	private int rowEnd;

	/** the individual tiles */
	private Image[] tiles;

	/**
	 * Sets the origin of the image map
	 * 
	 * @param x
	 *            the left coordinate
	 * @param y
	 *            the top coordinate
	 */
	private void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	/**
	 * Assigns a tile to a cell.
	 * 
	 * @param col
	 *            the column
	 * @param row
	 *            the row
	 * @param i
	 *            the tile index, starting at 1
	 */
	private void setCell(int col, int row, int i) {
		// Out-of-range cells, or calls with no cell map, are ignored without error.
		if (cellMap == null || col < 0 || row < 0 || col >= cols
				|| row >= rows) {
			return;
		}
		// Tile indices start at 1 outside and at 0 in the array, so i = 1 stores 0; i = 0 stores
		// -1, an empty cell that is not drawn.
		cellMap[col][row] = i - 1;
		if (useCache) {
			Graphics cacheGC = cacheImage.getGraphics();
			// With caching the tile is drawn into the cache at once; paint then only blits the
			// cache.
			if (i > 0) {
				cacheGC.drawImage(tiles[i - 1], col * tileWidth, row * tileHeight);
			} else {
				cacheGC.getCanvas().clipRect(col * tileWidth, row * tileHeight,
						(col + 1) * tileWidth, (row + 1) * tileHeight);
				cacheGC.clear();
			}
		}
	}

	/**
	 * Draws the tile map.
	 * 
	 * @param g
	 *            the graphic object
	 */
	private void paint(Graphics g) {
		int localClipX = g.getClipX();
		int localClipY = g.getClipY();
		int localClipWidth = g.getClipWidth();
		int localClipHeight = g.getClipHeight();
		if (useCache) {
			g.drawImage(cacheImage, originX, originY);
		} else {
			colStart = 0;
			colEnd = cols;
			rowStart = 0;
			rowEnd = rows;
			// Only for a non-positive origin is the drawn range narrowed to the clip; otherwise
			// all cells are drawn.
			if (originX <= 0) {
				// Example: origin -40, clip x 0, tile width 16 gives start column 2.
				colStart = (localClipX + Math.abs(originX)) / tileWidth;
				// The end is rounded down, so a tile only partly inside the clip on the right or
				// bottom is not drawn.
				colEnd = (localClipX + Math.abs(originX) + localClipWidth)
						/ tileWidth;
				colEnd = (colEnd > cols) ? cols : colEnd;
			}
			if (originY <= 0) {
				rowStart = (localClipY + Math.abs(originY)) / tileHeight;
				rowEnd = (localClipY + Math.abs(originY) + localClipHeight)
						/ tileHeight;
				rowEnd = (rowEnd > rows) ? rows : rowEnd;
			}
			for (int row = rowStart; row < rowEnd; row++) {
				for (int col = colStart; col < colEnd; col++) {
					int curIdx = cellMap[col][row];
					if (curIdx >= 0)
						g.drawImage(tiles[curIdx], originX + col
								* tileWidth, originY + row * tileHeight);
				}
			}
		}
	}

	/**
	 * Converts the source image in to tiles
	 * 
	 * @param srcImg
	 *            the source
	 * @param srcTileWidth
	 *            the tile width
	 * @param srcTileHeight
	 *            the tile height
	 */
	private void buildTiles(Image srcImg, int srcTileWidth, int srcTileHeight) {
		// Source edges that do not fill a whole tile are dropped; a 50x32 image with 16x16 tiles
		// yields 3x2 = 6 tiles.
		int h = srcImg.getHeight() / srcTileHeight;
		int w = srcImg.getWidth() / srcTileWidth;
		tiles = new Image[h * w];
		tileWidth = srcTileWidth;
		tileHeight = srcTileHeight;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Tiles are numbered row by row, left to right.
				tiles[y * w + x] = Image.create(tileWidth, tileHeight);
				Graphics picg = tiles[y * w + x].getGraphics();
				// Drawing the source at a negative offset leaves just the wanted tile inside the
				// tile image.
				picg.drawImage(srcImg, -(x * srcTileWidth), -(y * srcTileHeight));
			}
		}
	}

	/**
	 * Create the tile map
	 * 
	 * @param columns
	 *            the number of columns
	 * @param rows
	 *            the number of rows
	 * @param tileImg
	 *            the source image of the tiles
	 * @param srcTileWidth
	 *            the tile width
	 * @param srcTileHeight
	 *            the tile height
	 */
	private TileMap(int columns, int rows, Image tileImg, int srcTileWidth,
			int srcTileHeight) {
		int[] dim = new int[] { columns, rows };
		// The array is indexed [column][row].
		cellMap = (int[][]) Array.newInstance(Integer.TYPE, dim);
		cols = columns;
		this.rows = rows;
		if (useCache) {
			try {
				int w = cols * srcTileWidth;
				int h = this.rows * srcTileHeight;
				// The cache covers the whole map, e.g. 100x100 cells of 16x16 pixels need a
				// 1600x1600 image.
				cacheImage = Image.create(w, h);
			} catch (OutOfMemoryError e) {
				// if the created image is too large, out of memory will occur
				useCache = false;
			}
		}
		// create the tiled image
		buildTiles(tileImg, srcTileWidth, srcTileHeight);
	}

	/**
	 * Indicates whether caching is used.
	 * 
	 * @return true if caching is used
	 */
	private boolean isCached() {
		return useCache;
	}
}
