package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TimedAnimationTest {

	@BeforeClass
	public static void device() {
		TestCanvas.start();
	}

	/** Three 1x1 tiles; tile i has the colour i + 1. */
	static TileSheet sheet() {
		Image image = Image.createImage(3, 1);
		Graphics g = image.getGraphics();
		for (int i = 0; i < 3; i++) {
			g.setColor(i + 1);
			g.fillRect(i, 0, 1, 1);
		}
		return new TileSheet(image, 1, 1, 3);
	}

	/** The tile that c paints. */
	static int shown(UiComponent c) {
		Image out = Image.createImage(1, 1);
		c.paint(out.getGraphics());
		int[] rgb = new int[1];
		out.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return (rgb[0] & 0xFFFFFF) - 1;
	}

	// The period is long enough that only the test's own calls tick the animations.
	@Test
	public void aFiniteAnimationPlaysItsFrameOrderAndStaysStoppedOnceItsLoopsAreSpent() {
		TimedAnimation a = new TimedAnimation(60000, 1, sheet(), new int[] {2, 0});
		a.setSize(1, 1);
		assertEquals(2, shown(a));
		a.onTick();
		assertEquals(0, shown(a));
		a.onTick();
		assertFalse("one loop of the two frames", TickScheduler.isScheduled(a));
		a.setSize(1, 1);
		assertFalse("a layout does not start it again", TickScheduler.isScheduled(a));
		a = new TimedAnimation(60000, 0, sheet(), null);
		a.setSize(1, 1);
		assertFalse("no loops", TickScheduler.isScheduled(a));
	}
}
