package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class AnimatedScreenTest implements ScreenListener2 {
	private static TestCanvas canvas;
	private int shown;
	private int hidden;

	@BeforeClass
	public static void device() {
		canvas = TestCanvas.start();
	}

	@After
	public void clearRoot() {
		canvas.call(() -> UiComponent.getRoot().removeAllChildren());
	}

	public void onShow(AnimatedScreen s, boolean visible) {
		shown++;
	}

	public void onHide(AnimatedScreen s, boolean visible) {
		hidden++;
	}

	@Test
	public void aScreenResizedWhileOpenClosesToItsNewSize() {
		AnimatedScreen[] screen = new AnimatedScreen[1];
		canvas.call(() -> {
			screen[0] = new AnimatedScreen(WidgetRenderer.copyRightBounds(), 4, true, false, true, null, this, 300);
			screen[0].show();
		});
		TestCanvas.waitFor(() -> shown == 1);
		int w = canvas.getWidth(), h = canvas.getHeight();
		canvas.call(() -> canvas.setSize(w - 20, h - 20));
		Rect resized = WidgetRenderer.copyRightBounds();
		canvas.call(() -> screen[0].hasParent());
		TestCanvas.waitFor(() -> hidden == 1);
		canvas.call(() -> canvas.setSize(w, h));
		assertTrue("the next opening grows to these bounds", screen[0].bounds.equalsRect(resized));
	}
}
