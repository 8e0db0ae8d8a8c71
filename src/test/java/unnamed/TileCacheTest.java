/*
 * Tests TileCache's tile loading with 150x200 tiles, all without a screen. The Host MIDlet is
 * started through Emu before any test, because Image needs a device. One test runs an
 * ImageLoadTask on a TaskQueueThread worker and polls until tile 7 is loaded. The others call
 * loadVisibleTiles directly and check which tile indexes got loaded.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

public class TileCacheTest {

	/** Only gives the tests MicroEmulator's device, which Image needs. */
	public static final class Host extends MIDlet {
		protected void startApp() {
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	@BeforeClass
	public static void device() {
		Emu.start("unnamed.TileCacheTest$Host");
	}

	@Test
	public void theTaskQueueThreadLoadsAShippedTileAndClearsItsPendingFlag() {
		TileCache cache = new TileCache("/maptile_", 5, 150, 200, 50, 8);
		cache.worker = new TaskQueueThread();
		cache.worker.start();
		// Marks tile 7 as pending, so the test can check that a finished load resets the flag to
		// 0.
		cache.readyFlags[7] = 1;
		cache.worker.enqueue(new ImageLoadTask(cache.baseName, 7, cache));
		// The load runs on the worker thread, so the test polls every 10 ms and gives up after 5
		// seconds.
		long end = System.currentTimeMillis() + 5000;
		while (!cache.isLoaded(7) && System.currentTimeMillis() < end) {
			Emu.pause(10);
		}
		// The worker is shut down before the asserts, so it stops whether or not they pass.
		cache.worker.shutdown();
		assertTrue(cache.isLoaded(7));
		assertEquals(150, cache.tiles[7].getWidth());
		assertEquals(200, cache.tiles[7].getHeight());
		assertEquals(0, cache.readyFlags[7]);
		assertEquals(1, cache.countLoaded());
	}

	@Test
	public void thePreloadTakesTheVisibleTilesFirstUpToItsLimit() {
		TileCache cache = new TileCache("/maptile_", 5, 150, 200, 50, 4);
		cache.loadVisibleTiles(new Point(0, 0), new Rect(0, 0, 240, 320));
		assertEquals(4, cache.countLoaded());
		assertTrue(cache.isLoaded(0) && cache.isLoaded(1) && cache.isLoaded(2) && cache.isLoaded(10));

		// the geometry given: a map 8 tiles wide (4 rows of 32) starts its second row at tile 8
		cache = new TileCache("/maptile_", 4, 150, 200, 32, 4);
		cache.loadVisibleTiles(new Point(0, 0), new Rect(0, 0, 240, 320));
		assertTrue(cache.isLoaded(8));
	}

	@Test
	public void thePreloadAtTheMapsRightEdgeTakesNoTileOfTheNextRow() {
		// With 50 tiles in 5 rows the map is 10 tiles (1500 px) wide. At x 1260 the 240-wide view
		// ends exactly at the right edge, so it covers columns 8 and 9, and tile 10 would be the
		// first of the next row.
		TileCache cache = new TileCache("/maptile_", 5, 150, 200, 50, 6);
		cache.loadVisibleTiles(new Point(1260, 0), new Rect(0, 0, 240, 320));
		assertTrue(cache.isLoaded(9) && cache.isLoaded(28));
		assertFalse(cache.isLoaded(10));
	}
}
