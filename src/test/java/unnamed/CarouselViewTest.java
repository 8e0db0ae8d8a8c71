/*
 * Checks the same wide-strip wrapping on CarouselView as the menu test does, reusing its
 * three-colour tile sheet and pixel reader. A 400-pixel view with three items is painted open, and
 * the pixel at (8, 300) must show item 2's colour.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class CarouselViewTest {

	@BeforeClass
	public static void device() {
		TestCanvas.start();
	}

	@Test
	public void anEmptyViewLaysOutAndAWideStripWrapsTilesFarLeftToTheRightItems() {
		int[] colours = {0xFF0000, 0x00FF00, 0x0000FF};
		TileSheet sheet = CarouselMenuTest.tiles(colours);
		CarouselView view = new CarouselView(UiAssets.blackText, sheet, sheet, 0, 0, 400, 320, 0x1F2988, 0xD8DAEA, null, 300);
		view.setSize(400, 320);
		for (int i = 0; i < 3; i++) {
			view.addItem(i, "?", i, i);
		}
		// State 5 followed by a second setSize lays the view out as open before painting; tile -4
		// wraps as -4 mod 3 = 2.
		view.state = 5;
		view.setSize(400, 320);
		Image screen = Image.createImage(400, 320);
		view.paint(screen.getGraphics());
		// eleven tiles from -5 around item 0: tile -4 (x -8 to 23) shows item 2
		assertEquals(colours[2], CarouselMenuTest.pixel(screen, 8, 300));
	}
}
