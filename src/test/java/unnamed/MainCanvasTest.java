package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The program as the phone starts it (TubeApp -> MainCanvas, its own frame loop), driven by keys.
 * The methods run in name order: start, pause and resume, exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainCanvasTest {
	static AppMidlet app;
	static MainCanvas canvas;
	static final Vector states = new Vector();

	@BeforeClass
	public static void start() {
		app = (AppMidlet) Emu.start("com.teldera.tube.TubeApp");
		// registration was done in an earlier run
		UserSettings.setRegistered(true);
		canvas = startedCanvas(states);
	}

	/** The running MainCanvas; each state it enters is added to seen, with the time. */
	static MainCanvas startedCanvas(final Vector seen) {
		waitFor(() -> AnimatedCanvas.instance instanceof MainCanvas, 5000);
		final MainCanvas c = (MainCanvas) AnimatedCanvas.instance;
		Thread t = new Thread(() -> {
			int last = -1;
			while (c.running) {
				int s = state(c);
				if (s != last && 0 != s) {
					seen.addElement(new long[] {s, System.currentTimeMillis()});
					last = s;
				}
				Emu.pause(5);
			}
		});
		t.setDaemon(true);
		t.start();
		return c;
	}

	static int state(MainCanvas c) {
		try {
			Field f = MainCanvas.class.getDeclaredField("state");
			f.setAccessible(true);
			return f.getByte(c);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Emu.pause(5);
		}
	}

	static void key(MainCanvas c, int vkey) {
		c.keyPressed(c.getKeyCode(vkey));
		Emu.pause(60);
		c.keyReleased(c.getKeyCode(vkey));
		Emu.pause(60);
	}

	/** The open ConfirmDialog on the root once its buttons are laid out, else null. */
	static ConfirmDialog openDialog() {
		// a copy: the frame loop may take a child away meanwhile
		Vector children = (Vector) UiComponent.getRoot().children.clone();
		for (int i = children.size() - 1; i >= 0; i--) {
			Object o = children.elementAt(i);
			Vector buttons = new Vector();
			if (o instanceof ConfirmDialog) {
				((ConfirmDialog) o).collectInteractive(buttons);
				return buttons.isEmpty() ? null : (ConfirmDialog) o;
			}
		}
		return null;
	}

	/** Answers the update-check dialog (text 63) with No: right to No, then fire. */
	static void declineUpdateCheck(MainCanvas c) {
		waitFor(() -> null != openDialog(), 8000);
		assertEquals(AppMidlet.getInstance().getText(63), openDialog().getTitle());
		key(c, 18);
		key(c, 14);
	}

	@Test
	public void a_startShowsTitleThenSplashThenReachesTheMapWhenRegistered() {
		declineUpdateCheck(canvas);
		waitFor(() -> 4 <= states.size(), 3000);
		long[] title = (long[]) states.elementAt(0);
		long[] splash = (long[]) states.elementAt(1);
		long[] check = (long[]) states.elementAt(2);
		assertEquals(1, title[0]);
		assertEquals(2, splash[0]);
		assertTrue(splash[1] - title[1] >= 1990);
		assertEquals("update check after the splash", 3, check[0]);
		assertTrue(check[1] - splash[1] >= 2990);
		assertEquals("no registration", 5, ((long[]) states.elementAt(3))[0]);
		assertTrue(UiComponent.getRoot().containsDescendant(MainCanvas.mapView));
	}

	@Test
	public void b_pauseStopsTheFrameLoopAndResumeRestartsIt() {
		final int[] ticks = new int[1];
		TickListener counter = new TickListener() {
			public void onTick() {
				ticks[0]++;
			}
		};
		TickScheduler.scheduleEveryFrame(counter);
		waitFor(() -> ticks[0] > 2, 2000);
		app.pauseApp();
		Emu.pause(200);
		int paused = ticks[0];
		Emu.pause(300);
		assertEquals(paused, ticks[0]);
		app.startApp();
		waitFor(() -> ticks[0] > paused + 2, 2000);
		TickScheduler.remove(counter);
	}

	@Test
	public void c_exitShowsTheClosingAdvertThenTheLogoAndDestroysTheMidlet() throws Exception {
		// an advert whose image is not stored: the app's own closing image stands in
		AdvertManager.getInstance().teldeRaPack = new DataGroup("pack", new SaveSlot[] {new SaveSlot("ad", "ad", "noImage", "noData")});
		key(canvas, 14);
		waitFor(() -> 5 == MainCanvas.mapView.state, 3000);
		while (5 != ((CarouselItem) MainCanvas.mapView.items.elementAt(MainCanvas.mapView.selectedIndex)).id) {
			key(canvas, 18);
			waitFor(() -> 5 == MainCanvas.mapView.state, 2000);
		}
		key(canvas, 14);
		waitFor(() -> 8 == state(canvas), 2000);
		long advertAt = System.currentTimeMillis();
		waitFor(() -> 1 == Panels.find(UiComponent.getRoot(), ImageSprite.class).size(), 1000);
		Image shown = (Image) Panels.get(Panels.find(UiComponent.getRoot(), ImageSprite.class).elementAt(0), "icon");
		assertEquals(240, shown.getWidth());
		waitFor(() -> 6 == state(canvas), 4000);
		assertTrue(System.currentTimeMillis() - advertAt >= 2900);
		Field destroyed = MIDlet.class.getDeclaredField("destroyed");
		destroyed.setAccessible(true);
		assertFalse("the logo plays first", destroyed.getBoolean(app));
		waitFor(() -> !canvas.running, 8000);
		assertTrue(destroyed.getBoolean(app));
	}
}
