package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class TileCache {

	public String baseName;
	public int loadLimit;
	
	public int tileWidth;
	public int tileHeight;
	public int columns;
	public Image[] tiles;
	public byte[] loadedFlags;
	public byte[] readyFlags;
	public int tileCount;
	
	public TaskQueueThread worker;
	
	public TileCache(String baseName, int columns, int tileWidth,
			int tileHeight, int tileCount, int loadLimit) {
		this.baseName = baseName;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.tileCount = tileCount;
		this.columns = columns;
		this.loadLimit = loadLimit;
		resetLoaded();
		resetTiles();
		resetReady();
	}

	public final void loadVisibleTiles(Point anchor, Rect bounds) {
		int rows = tileCount / columns;
		int cols = columns;
		int reachX = tileOffset(anchor.x, bounds.width, rows, true);
		int reachY = tileOffset(anchor.y, bounds.height, cols, false);
		int startCol = reachX / tileWidth;
		int startRow = reachY / tileHeight;
		int drawX = 2 + bounds.width / tileWidth;
		int drawY = 2 + bounds.height / tileHeight;
		int tileStartIndex = startRow * rows + startCol;
		int maxTiles = rows * cols;
		int tilesPerLeap = rows - drawX;
		int loadAttempts = 0;
		// Try loading all the displayed tiles.
		int h = 0;
		int w = 0;
		int i = tileStartIndex;
		for (h = 0; h < drawY; h++) {
			for (w = 0; w < drawX; w++, i++) {
				// Wrap the tile index around at the end of the tiles.
				if (i == maxTiles) {
					i = 0;
				}
				// Columns past the map's last would wrap into the next row.
				if (loadAttempts < loadLimit && startCol + w < rows) {
					try { 
						loadTile(i);
						loadAttempts++;
					} catch (IOException ex) {
						// The tile is not being loaded.
					}
				}	
			}
			i += tilesPerLeap;
		}
		// Now try to load the left over tiles, if any.
		h = 0;
		w = 0;
		i = 0;
		for (h = 0; h < cols; h++) {
			for (w = 0; w < rows; w++, i++) {
				if (!isLoaded(i) && loadAttempts < loadLimit) {
					try {
						loadTile(i);
						loadAttempts++;
					} catch (IOException ex) {
						// The tile is not being loaded.
					}
				}
			}
		}
	}

	public void loadTile(int index) throws IOException {
		Image img = Image.createImage(baseName + index + ".png");
		if (null == img) {
			return;
		}
		this.tiles[index] = img;
	}
	
	public void resetLoaded() {
		if (null == loadedFlags) {
			loadedFlags = new byte[tileCount];
		}
		for (int i = 0; i < tileCount; i++) {
			loadedFlags[i] = 0;
		}
	}
	
	private void resetReady() {
		if (null == readyFlags) {
			readyFlags = new byte[tileCount];
		}
		for (int i = 0; i < tileCount; i++) {
			readyFlags[i] = 0;
		}
	}

	private void resetTiles() {
		if (null == tiles) {
			tiles = new Image[tileCount];
		}
		for (int i = 0; i < tileCount; i++) {
			tiles[i] = null;
		}
	}

	public boolean isLoaded(int index) {
		boolean loaded = false;
		synchronized (tiles) {
			loaded = tiles[index] != null;
		}
		return loaded;
	}

	public boolean isReady(int index) {
		boolean ready = false;
		synchronized (readyFlags) {
			ready = readyFlags[index] == (byte) 1;
		}
		return ready;
	}

	/**
	 * Caps an offset so that a span of the given dimension stays within the
	 * tiles. Returns 0 if the offset is negative or the tiles are smaller than
	 * the dimension.
	 * 
	 * @param offset
	 *            The offset to cap.
	 * @param dimension
	 *            The visible width or height.
	 * @param columns
	 *            The number of tiles along the axis.
	 * @param compute
	 *            True to use the tile width, false to use the tile height.
	 * @return The capped offset.
	 */
	public final int tileOffset(int offset, int dimension, int columns, boolean compute) {
		// don't let tile offset lopp over
		int tileSpan = columns * (compute ? tileWidth : tileHeight);
		if (offset < 0 || tileSpan < dimension) {
			offset = 0;
		} else if (tileSpan < offset + dimension) {
			offset = tileSpan - dimension;
		}
		return offset;
	}

	public final int countLoaded() {
		int loaded = 0;
		synchronized (tiles) {
			for (int i = 0; i < tiles.length; i++) {
				if (null != tiles[i]) {
					loaded++;
				}
			}
		}
		return loaded;
	}

}
