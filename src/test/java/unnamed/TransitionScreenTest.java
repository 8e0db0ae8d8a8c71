/*
 * Tests TransitionScreen on the test canvas: the opening animation, the layout of a panel taller
 * than the screen, and key focus and scrolling. It also covers held-key repeat, drag and fling
 * scrolling, closing by the callout's button, the back key or the owner command, and resizing
 * while open. The test object is the screen's listener: onScreenShown fills the panel and records
 * its buttons in items, and onScreenHidden counts closings in hidden. UI work goes through
 * canvas.call, and the tests wait on results with TestCanvas.waitFor or by frames.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class TransitionScreenTest implements ScreenListener, CommandListener {
	/**
	 * Static because the emulator canvas is started once for the whole class.
	 */
	private static TestCanvas canvas;
	private TransitionScreen screen;
	private Label back;
	/**
	 * The twelve buttons in the order onScreenShown added them; focused() and the assertions index
	 * into it.
	 */
	private final Vector items = new Vector();
	/**
	 * Counts onScreenHidden calls. JUnit makes a new instance per test, so each test starts at 0.
	 */
	private int hidden;

	@BeforeClass
	public static void device() {
		canvas = TestCanvas.start();
	}

	/**
	 * Empties the root after each test, so a panel left open cannot affect the next test.
	 */
	@After
	public void clearRoot() {
		canvas.call(() -> UiComponent.getRoot().removeAllChildren());
	}

	/**
	 * Adds a text item and then twelve buttons, enough to overflow the viewport and force
	 * scrolling.
	 */
	public void onScreenShown(TransitionScreen s, boolean show) {
		// a panel taller than the screen: text, then twelve buttons
		s.append(new TextItem(UiAssets.blackText, "?"));
		for (int i = 0; i < 12; i++) {
			Label l = new Label(UiAssets.whiteText, "?", 1, this);
			items.addElement(l);
			s.append(l);
		}
	}

	public void onScreenHidden(TransitionScreen s, boolean hide) {
		hidden++;
	}

	public boolean onCommand(Command c) {
		return false;
	}

	/**
	 * Clears items first because onScreenShown appends to it. It then waits until all twelve
	 * buttons and the back button are in the screen, plus one frame for layout.
	 */
	private void open() {
		items.removeAllElements();
		canvas.call(() -> {
			back = new Label(UiAssets.whiteText, "?", 1, null);
			screen = new TransitionScreen(WidgetRenderer.copyRightBounds(), 4, true, false, true, back, this, 300);
			screen.show();
		});
		TestCanvas.waitFor(() -> items.size() == 12 && screen.containsDescendant(back));
		canvas.waitFrames(1);
	}

	/**
	 * Returns the first selected button, or null when none of the twelve has the focus.
	 */
	private UiComponent focused() {
		for (int i = 0; i < items.size(); i++) {
			if (((UiComponent) items.elementAt(i)).isSelected()) {
				return (UiComponent) items.elementAt(i);
			}
		}
		return null;
	}

	@Test
	public void thePanelOpensLaysOutScrollsByKeysAndClosesWithItsOwnerCommand() {
		Rect full = WidgetRenderer.copyRightBounds();
		canvas.call(() -> {
			screen = new TransitionScreen(WidgetRenderer.copyRightBounds(), 4, true, false, true,
					back = new Label(UiAssets.whiteText, "?", 1, null), this, 300);
			screen.show();
		});
		// the opening animation grows the frame from the centre
		assertTrue(screen.bounds.width < full.width);
		// Once the panel is filled and a frame has passed, the animation has reached the full
		// bounds.
		TestCanvas.waitFor(() -> items.size() == 12);
		canvas.waitFrames(1);
		assertTrue(screen.bounds.equalsRect(full));
		UiComponent first = (UiComponent) items.elementAt(0);
		assertTrue("the first button has the focus", first.isSelected());
		Rect view = screen.getViewport();
		int y = view.y;
		for (int i = 0; i < items.size(); i++) {
			UiComponent l = (UiComponent) items.elementAt(i);
			assertTrue("inside the frame", l.bounds.x >= view.x && l.bounds.getRight() <= view.getRight());
			assertTrue("stacked one below the other", l.bounds.y > y);
			y = l.bounds.y;
		}
		UiComponent last = (UiComponent) items.elementAt(11);
		assertTrue("taller than the screen", last.bounds.getBottom() > view.getBottom());
		// Key 16 moves the focus to the next item, so eleven presses go from the first button to
		// the twelfth.
		for (int i = 0; i < 11; i++) {
			canvas.key(16);
		}
		assertTrue(last.isSelected());
		// Scrolling is animated, so the test waits until the last button's bottom, shifted by the
		// scroll offset, fits inside the viewport.
		TestCanvas.waitFor(() -> last.bounds.getBottom() - screen.getScrollY() <= screen.getViewport().getBottom());
		assertTrue(screen.getScrollY() > 0);
		// the owner command comes last and closes the panel
		canvas.key(16);
		assertTrue(back.isSelected());
		// Key 14 activates the focused back button, which closes the panel and fires
		// onScreenHidden once.
		canvas.key(14);
		TestCanvas.waitFor(() -> hidden == 1);
		assertFalse(UiComponent.getRoot().containsDescendant(screen));
	}

	@Test
	public void aHeldKeyRepeatsOnceItsHoldThresholdHasPassed() {
		open();
		// keyPressed takes a raw key code, so the one for 16 is looked up first.
		int code = canvas.getKeyCode(16);
		canvas.keyPressed(code);
		canvas.waitFrames(2);
		// The press alone moves the focus once, from item 0 to item 1.
		assertEquals(items.elementAt(1), focused());
		Emu.pause(1000);
		canvas.keyReleased(code);
		canvas.waitFrames(2);
		int moved = items.indexOf(focused());
		// 300 ms threshold: about three more moves in a second, and not one per frame
		assertTrue("moved " + moved, moved >= 3 && moved <= 5);
	}

	@Test
	public void aDragScrollsTheContentAndAFlingCarriesOn() {
		open();
		Rect view = screen.getViewport();
		// The drag starts near the bottom centre of the viewport and moves up 15 px per frame, 90
		// px in all.
		int x = view.x + view.width / 2;
		int y = view.y + view.height - 10;
		canvas.pointerPressed(x, y);
		canvas.waitFrames(2);
		for (int i = 1; i <= 6; i++) {
			canvas.pointerDragged(x, y - i * 15);
			canvas.waitFrames(1);
		}
		int dragged = screen.getScrollY();
		assertTrue("follows the finger: " + dragged, dragged > 40);
		// Released where the last drag ended; the scroll must then keep growing past the dragged
		// amount.
		canvas.pointerReleased(x, y - 90);
		canvas.waitFrames(3);
		TestCanvas.waitFor(() -> screen.getScrollY() > dragged);
		assertTrue("the drag selected nothing", null == focused() || focused() == items.elementAt(0));
	}

	@Test
	public void theCloseButtonAndTheBackKeyCloseThePanelWhileTheCalloutShows() {
		// The callout is shown before the panel opens, and its point is used below as the place to
		// tap.
		WidgetRenderer.showCallout(false, true, 16, canvas.getHeight() - 40, true, 4);
		open();
		Point p = WidgetRenderer.getCallout();
		canvas.tap(p.x + 2, p.y + 2);
		TestCanvas.waitFor(() -> hidden == 1);
		open();
		canvas.key(22);
		TestCanvas.waitFor(() -> hidden == 2);
		// Clears the callout and resizes the canvas to its own size, so the tests after this one
		// start without it.
		WidgetRenderer.showCallout(false, false, 0, 0, false, 0);
		canvas.setSize(canvas.getWidth(), canvas.getHeight());
	}

	@Test
	public void aPanelResizedWhileOpenClosesToItsNewSize() {
		open();
		int w = canvas.getWidth(), h = canvas.getHeight();
		// The canvas shrinks by 20 px each way while the panel is open; the bounds taken
		// afterwards are the new ones.
		canvas.call(() -> canvas.setSize(w - 20, h - 20));
		Rect resized = WidgetRenderer.copyRightBounds();
		canvas.call(() -> screen.close());
		TestCanvas.waitFor(() -> hidden == 1);
		canvas.call(() -> canvas.setSize(w, h));
		// After closing at the smaller size and restoring the canvas, the screen keeps the bounds
		// it had when resized.
		assertTrue("the next opening grows to these bounds", screen.bounds.equalsRect(resized));
	}
}
