package unnamed;

import javax.microedition.lcdui.Image;

// loads a numbered tile image into a tile cache

public final class ImageLoadTask extends Action {

	private String path;
	private int index;
	private TileCache target;


	// ImageLoadTask()
	public ImageLoadTask(String path, int index, TileCache target) {

		this.path = path;
		this.index = index;
		this.target = target;
	}

	// equals(): tasks for the same index are equal
	public final boolean equals(Object obj) {

		// first check the reference, if identical...
		if (this == obj) {

			return true;
		}

		// then check to make sure it's of the correct class
		if ((obj instanceof ImageLoadTask) == false) {

			return false;
		}

		ImageLoadTask theOtherOne = (ImageLoadTask) obj;

		// Only the index counts; tasks for the same tile number with other paths or caches are
		// equal.
		if (	theOtherOne.index == index) {

			return true;
		}

		return false;
	}

	// load()
	public final void perform() {

		// create the tile name
		String tileUrl = path + index + ".png";

		// attempt to load the image
		try {

			// Path "t" and index 7 load "t7.png".
			Image tileImage = Image.createImage(tileUrl);

			// validity
			if (null == tileImage) {

				return;
			}

			if (null == target) {

				return;
			}

			// place the tile in the tile set
			synchronized (target.tiles) {

				target.tiles[index] = tileImage;
			}

			synchronized (target.readyFlags) {

				// The image is stored before its state is set to 0, each under its own array lock.
				// Any exception, including an index out of range, leaves the tile unchanged.
				target.readyFlags[index] = 0;
			}

		} catch (Exception e) {
		}
	}
}
