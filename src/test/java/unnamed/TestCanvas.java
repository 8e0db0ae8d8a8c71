package unnamed;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Test host: an AnimatedCanvas whose frame loop runs the component tree as MainCanvas.update
 * does (root.handleEvent, then the scheduler). Input goes in through the canvas's own key and
 * pointer callbacks; tree changes are made on the loop thread through call().
 */
public class TestCanvas extends AnimatedCanvas {
	private Runnable pending;
	volatile int frames;

	public static TestCanvas start() {
		AppMidlet app = (AppMidlet) Emu.start("unnamed.TestMidlet");
		TestCanvas canvas = new TestCanvas();
		WidgetRenderer.loadImages();
		canvas.setSize(canvas.getWidth(), canvas.getHeight());
		Display.getDisplay(app).setCurrent(canvas);
		canvas.activate();
		return canvas;
	}

	public int getFrameTime() {
		return (int) (System.currentTimeMillis() - getLastFrameTime());
	}

	public void update(int ms) {
		Runnable r;
		synchronized (this) {
			r = pending;
			pending = null;
		}
		if (null != r) {
			r.run();
		}
		UiComponent.getRoot().handleEvent(this, ms);
		TickScheduler.tickAll();
		frames++;
	}

	public void render(Graphics g) {
		UiComponent.getRoot().paint(g);
	}

	public void setSize(int w, int h) {
		WidgetRenderer.layoutPanels(0, 0, w, h);
		UiComponent.getRoot().setSize(w, h);
	}

	/** Runs r on the loop thread before the next frame's input and waits for that frame. */
	public void call(Runnable r) {
		synchronized (this) {
			pending = r;
		}
		waitFrames(1);
	}

	public void waitFrames(int n) {
		int end = frames + n + 1;
		waitFor(() -> frames >= end);
	}

	/** A press and release of a virtual key, seen by one frame. */
	public void key(int vkey) {
		keyPressed(getKeyCode(vkey));
		keyReleased(getKeyCode(vkey));
		waitFrames(2);
	}

	public void tap(int x, int y) {
		pointerPressed(x, y);
		waitFrames(2);
		pointerReleased(x, y);
		waitFrames(3);
	}

	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Emu.pause(5);
		}
	}
}
