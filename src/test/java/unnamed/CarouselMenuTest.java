/*
 * Drives the menu bar that MainCanvas builds over the map, using keys and taps and reading the
 * label that its content panel shows. Method order is fixed because the tests share the one static
 * menu and each leaves it closed for the next. The last test builds its own 400-pixel-wide menu
 * from coloured tiles and reads one painted pixel to check how the items wrap.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menu bar over the map as MainCanvas builds it, driven by keys and taps. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CarouselMenuTest {
	static MainCanvas canvas;
	static CarouselMenu menu;

	@BeforeClass
	public static void start() {
		canvas = Panels.start();
		menu = MainCanvas.mapView;
	}

	/**
	 * Polls the menu's state for up to 3 s, then pauses 100 ms so an animation into that state can
	 * settle before the next key or tap.
	 */
	static void waitState(int state) {
		MainCanvasTest.waitFor(() -> state == menu.state, 3000);
		Emu.pause(100);
	}

	/** The label the panel shows for the selected item. */
	static String label() {
		// The content panel's first text is taken as the selected item's label.
		return (String) Panels.texts((UiComponent) Panels.get(menu, "contentPanel")).elementAt(0);
	}

	static void tap(int x, int y) {
		canvas.pointerPressed(x, y);
		Emu.pause(80);
		canvas.pointerReleased(x, y);
		Emu.pause(150);
	}

	@Test
	public void a_keysOpenTheMenuMoveChooseAnItemAndCloseIt() {
		assertTrue("hint 101 shows", (Boolean) Panels.get(canvas, "hintVisible"));
		// Key 14 opens the closed menu (state 5) and also clears the help prompt, so the hint no
		// longer shows.
		Panels.key(14);
		waitState(5);
		assertFalse("the hint is gone once the menu opened", (Boolean) Panels.get(canvas, "hintVisible"));
		assertFalse(UserSettings.getHelpPrompt());
		assertEquals(AppDriver.text(31), label());
		// Each key 18 moves the selection one item on, from text 31 to 32 to 33.
		Panels.key(18);
		waitState(5);
		assertEquals(AppDriver.text(32), label());
		Panels.key(18);
		waitState(5);
		assertEquals(AppDriver.text(33), label());
		// Firing on text 33 opens its panel in state 6 with the About text, and key 22 then goes
		// back to state 5.
		Panels.key(14);
		waitState(6);
		AppMidlet app = AppMidlet.getInstance();
		String about = app.getFormattedText(97, new String[] {app.getVersion()});
		assertTrue("handleMenuAction(3) put About in the panel", ((String) Panels.texts((UiComponent) Panels.get(menu, "contentPanel")).elementAt(0)).startsWith(about));
		Panels.key(22);
		waitState(5);
		Panels.key(18);
		waitState(5);
		assertEquals("the menu works again after the panel closed", AppDriver.text(34), label());
		// Key 16 closes the open menu, back to state 0.
		Panels.key(16);
		waitState(0);
	}

	@Test
	public void b_tapsOpenTheMenuMoveChooseAndATapOutsideClosesIt() {
		int centre = menu.bounds.width / 2;
		tap(centre, 40);
		waitState(5);
		// The header row's y is itemY plus half of contentTop, the height at which taps pick
		// items.
		int header = (Integer) Panels.get(menu, "itemY") + menu.contentTop / 2;
		// Tapping just left of the highlight frame, half a tile width plus 4 pixels from the
		// centre, lands on the item to its left, which the assert expects to be text 33.
		tap(centre - ((TileSheet) Panels.get(menu, "highlightFrame")).tileWidth / 2 - 4, header);
		waitState(5);
		assertEquals(AppDriver.text(33), label());
		tap(centre, header);
		waitState(6);
		Panels.key(22);
		waitState(5);
		// A tap at y 40 while the menu is open closes it, the same spot that opened it.
		tap(centre, 40);
		waitState(0);
	}

	/** A sheet of three 32-pixel tiles in these colours. */
	static TileSheet tiles(int[] colours) {
		Image sheet = Image.createImage(96, 32);
		Graphics g = sheet.getGraphics();
		for (int i = 0; i < 3; i++) {
			g.setColor(colours[i]);
			g.fillRect(i * 32, 0, 32, 32);
		}
		return new TileSheet(sheet, 32, 32, 3);
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte so the result can be compared to the 0xRRGGBB colours used
		// to build the sheet.
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void c_anEmptyMenuLaysOutAndAWideHeaderWrapsSlotsFarLeftToTheRightItems() {
		int[] colours = {0xFF0000, 0x00FF00, 0x0000FF};
		TileSheet sheet = tiles(colours);
		CarouselMenu wide = new CarouselMenu(UiAssets.blackText, sheet, sheet, 0, 0, 400, 320, 0x1F2988, 0xD8DAEA, null, 300);
		wide.setSize(400, 320);
		for (int i = 0; i < 3; i++) {
			wide.addItem(i, "?", i, i);
		}
		// Setting state 5 and laying out again sizes the menu as open, which paint relies on;
		// three items wrap, so slot -4 shows item -4 mod 3 = 2, the blue tile.
		wide.state = 5;
		wide.setSize(400, 320);
		Image screen = Image.createImage(400, 320);
		wide.paint(screen.getGraphics());
		// eleven slots from -5 around item 0: slot -4 (x -8 to 23) shows item 2
		assertEquals(colours[2], pixel(screen, 8, 300));
	}
}
