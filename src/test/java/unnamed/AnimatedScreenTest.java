/*
 * Opens an AnimatedScreen on a TestCanvas, with the test itself as listener counting onShow and
 * onHide calls. One test checks that closing after a canvas resize records the new bounds for the
 * next opening. The other checks that key 22 closes the screen while the callout is showing. Every
 * test empties the root afterwards.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class AnimatedScreenTest implements AnimatedScreenListener {
	private static TestCanvas canvas;
	private AnimatedScreen screen;
	private int shown;
	private int hidden;

	@BeforeClass
	public static void device() {
		canvas = TestCanvas.start();
	}

	@After
	public void clearRoot() {
		// Emptying the root on the canvas thread after each test keeps the next test's screen or
		// callout from finding leftovers.
		canvas.call(() -> UiComponent.getRoot().removeAllChildren());
	}

	public void onShow(AnimatedScreen s, boolean visible) {
		shown++;
	}

	public void onHide(AnimatedScreen s, boolean visible) {
		hidden++;
	}

	/**
	 * Builds and shows the screen on the canvas thread, then waits for the first onShow and one
	 * frame so the screen is laid out before the test acts on it.
	 */
	private void open() {
		canvas.call(() -> {
			screen = new AnimatedScreen(WidgetRenderer.copyRightBounds(), 4, true, false, true, null, this, 300);
			screen.show();
		});
		TestCanvas.waitFor(() -> shown == 1);
		canvas.waitFrames(1);
	}

	@Test
	public void aScreenResizedWhileOpenClosesToItsNewSize() {
		open();
		int w = canvas.getWidth(), h = canvas.getHeight();
		canvas.call(() -> canvas.setSize(w - 20, h - 20));
		Rect resized = WidgetRenderer.copyRightBounds();
		canvas.call(() -> screen.close());
		TestCanvas.waitFor(() -> hidden == 1);
		// Restores the canvas size only after onHide, so the close ran against the smaller size
		// that the assert compares to.
		canvas.call(() -> canvas.setSize(w, h));
		assertTrue("the next opening grows to these bounds", screen.bounds.equalsRect(resized));
	}

	@Test
	public void theBackKeyClosesTheScreenWhileTheCalloutShows() {
		WidgetRenderer.showCallout(false, true, 16, canvas.getHeight() - 40, true, 4);
		open();
		canvas.key(22);
		TestCanvas.waitFor(() -> hidden == 1);
		// Hides the callout again and re-applies the current size, so later tests start from a
		// layout without it.
		WidgetRenderer.showCallout(false, false, 0, 0, false, 0);
		canvas.setSize(canvas.getWidth(), canvas.getHeight());
	}
}
