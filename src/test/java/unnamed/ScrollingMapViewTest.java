package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The map as MainCanvas shows it (RouteLayer over ScrollingMapView and TileCache), panned by keys
 * and by the pointer.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScrollingMapViewTest {
	static MainCanvas canvas;
	static RouteLayer map;

	@BeforeClass
	public static void start() {
		Emu.start("com.teldera.tube.TubeApp");
		UserSettings.setStation(2);
		canvas = Panels.start();
		map = (RouteLayer) Panels.find(UiComponent.getRoot(), RouteLayer.class).elementAt(0);
	}

	/** A horizontal drag from x0 to x1 in 10 px steps, one step a frame or so. */
	static void drag(int x0, int x1) {
		int y = map.bounds.y + map.bounds.height / 2;
		canvas.pointerPressed(x0, y);
		Emu.pause(60);
		for (int x = x0; x != x1; x += x1 > x0 ? 10 : -10) {
			canvas.pointerDragged(x, y);
			Emu.pause(30);
		}
		canvas.pointerReleased(x1, y);
	}

	@Test
	public void a_centredOnTheHomeStationWithItsMarkerBlinkingAndTheRightArrowPans() {
		Object icon = Panels.get(map, "blueIcon");
		int centreX = map.bounds.x + map.bounds.width / 2;
		assertEquals(map.clampCoord(TransitNetwork.getStationMapX(2) - centreX, map.bounds.width, map.width, true), map.posX);
		MainCanvasTest.waitFor(() -> icon != Panels.get(map, "blueIcon"), 2500);
		int x = map.posX;
		Panels.key(18);
		MainCanvasTest.waitFor(() -> map.posX > x, 1000);
		Emu.pause(500);
		assertEquals("the menu stays closed", 0, MainCanvas.mapView.state);
	}

	@Test
	public void b_aDragPansAndTheReleaseFlings() {
		int x = map.posX;
		drag(150, 90);
		Emu.pause(40);
		int released = map.posX;
		assertTrue(released > x + 30);
		MainCanvasTest.waitFor(() -> map.posX > released + 20, 1500);
		assertEquals("a drag is no tap: the menu stays closed", 0, MainCanvas.mapView.state);
	}

	/** Drags the map to 20 px from the left edge and flings it there. */
	static void flingToTheLeftEdge() {
		Emu.pause(1500);
		synchronized (map) {
			map.posX = 100;
		}
		drag(20, 100);
		// a bounce leaves the edge within a tick; only a bounce makes the speed positive
		MainCanvasTest.waitFor(() -> 0 == map.posX || 0 < (Integer) Panels.get(map, "velX"), 1500);
	}

	@Test
	public void c_aFlingBouncesOffTheEdgeOnlyWhenBouncyMapIsOn() {
		assertTrue("the setting's default", map.bounce);
		flingToTheLeftEdge();
		MainCanvasTest.waitFor(() -> map.posX > 0, 1000);
		map.bounce = false;
		flingToTheLeftEdge();
		Emu.pause(500);
		assertEquals(0, map.posX);
	}

	@Test
	public void d_atTheRightEdgeNoTileOfTheNextRowIsTakenAsInView() {
		TileCache tiles = (TileCache) Panels.get(map, "map");
		int edge = map.clampCoord(100000, map.bounds.width, map.width, true);
		int lastColumn = map.width * (map.posY / tiles.tileHeight) + map.width - 1;
		// once the last fling has died out, the map is put at its right edge (again, if a tick
		// overwrote the move) and painted there
		MainCanvasTest.waitFor(() -> 0 == (Integer) Panels.get(map, "velX"), 3000);
		MainCanvasTest.waitFor(() -> {
			synchronized (map) {
				map.posX = edge;
				map.invalidate();
			}
			Emu.pause(300);
			return edge == map.posX && 1 == tiles.loadedFlags[lastColumn];
		}, 3000);
		// the view's last column is past the map's: the first column's tiles stay out of view
		for (int i = 0; i < tiles.tileCount; i += map.width) {
			assertEquals("tile " + i, 0, tiles.loadedFlags[i]);
		}
	}
}
