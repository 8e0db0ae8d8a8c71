package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The other version's map view, painted directly. */
public class MapViewportTest {

	@Test
	public void aViewAtTheMapsRightEdgeAsksForNoTileOfTheNextRow() {
		Emu.start("unnamed.TileCacheTest$Host");
		TileCache cache = new TileCache("/maptile_", 5, 150, 200, 50, 50);
		// a loader that is never started keeps every request pending
		cache.worker = new TaskQueueThread();
		MapViewport view = new MapViewport(cache, 5, 10, false);
		view.setSize(240, 320);
		view.posX = 1260;
		view.paint(Image.createImage(240, 320).getGraphics());
		assertTrue(cache.isReady(9) && cache.isReady(29));
		assertFalse(cache.isReady(10));
	}
}
