package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

	static void waitState(int state) {
		MainCanvasTest.waitFor(() -> state == menu.state, 3000);
		Emu.pause(100);
	}

	/** The label the panel shows for the selected item. */
	static String label() {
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
		Panels.key(14);
		waitState(5);
		assertFalse("the hint is gone once the menu opened", (Boolean) Panels.get(canvas, "hintVisible"));
		assertFalse(UserSettings.getHelpPrompt());
		assertEquals(AppDriver.text(31), label());
		Panels.key(18);
		waitState(5);
		assertEquals(AppDriver.text(32), label());
		Panels.key(18);
		waitState(5);
		assertEquals(AppDriver.text(33), label());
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
		Panels.key(16);
		waitState(0);
	}

	@Test
	public void b_tapsOpenTheMenuMoveChooseAndATapOutsideClosesIt() {
		int centre = menu.bounds.width / 2;
		tap(centre, 40);
		waitState(5);
		int header = (Integer) Panels.get(menu, "itemY") + menu.contentTop / 2;
		tap(centre - ((TileSheet) Panels.get(menu, "highlightFrame")).tileWidth / 2 - 4, header);
		waitState(5);
		assertEquals(AppDriver.text(33), label());
		tap(centre, header);
		waitState(6);
		Panels.key(22);
		waitState(5);
		tap(centre, 40);
		waitState(0);
	}
}
