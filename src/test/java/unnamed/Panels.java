package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

/**
 * Test helper: the program started as the phone starts it and brought to the map (MainCanvasTest's
 * helpers), and the menu's panel of one carousel item opened by keys, as a user opens it.
 */
final class Panels {
	static MainCanvas canvas;

	private Panels() {
	}

	static MainCanvas start() {
		Emu.start("com.teldera.tube.TubeApp");
		UserSettings.setRegistered(true);
		canvas = MainCanvasTest.startedCanvas(new Vector());
		MainCanvasTest.declineUpdateCheck(canvas);
		MainCanvasTest.waitFor(() -> 5 == MainCanvasTest.state(canvas), 3000);
		return canvas;
	}

	static void key(int vkey) {
		MainCanvasTest.key(canvas, vkey);
	}

	/** Opens the menu, goes right to the item with this id and opens its panel. */
	static AnimatedView open(int id) {
		if (0 == MainCanvas.mapView.state) {
			key(14);
		}
		MainCanvasTest.waitFor(() -> 5 == MainCanvas.mapView.state, 3000);
		while (id != ((CarouselItem) MainCanvas.mapView.items.elementAt(MainCanvas.mapView.selectedIndex)).id) {
			key(18);
			MainCanvasTest.waitFor(() -> 5 == MainCanvas.mapView.state, 2000);
		}
		key(14);
		MainCanvasTest.waitFor(() -> 6 == MainCanvas.mapView.state, 3000);
		Emu.pause(200);
		return (AnimatedView) get(MainCanvas.mapView, "contentPanel");
	}

	/** The components of this type on c and below, in tree order. */
	static Vector find(UiComponent c, Class type) {
		Vector found = new Vector();
		for (int i = 0; i < c.children.size(); i++) {
			UiComponent child = (UiComponent) c.children.elementAt(i);
			if (type.isInstance(child)) {
				found.addElement(child);
			}
			Vector below = find(child, type);
			for (int j = 0; j < below.size(); j++) {
				found.addElement(below.elementAt(j));
			}
		}
		return found;
	}

	/** The texts of the TextItems on c and below. */
	static Vector texts(UiComponent c) {
		Vector items = find(c, TextItem.class);
		Vector texts = new Vector();
		for (int i = 0; i < items.size(); i++) {
			texts.addElement(((TextItem) items.elementAt(i)).text);
		}
		return texts;
	}

	/** Moves the panel's focus down (key 16), then up (key 15), until c has it. */
	static void focus(Object c) {
		for (int i = 0; i < 40 && !((UiComponent) c).selected; i++) {
			key(i < 20 ? 16 : 15);
		}
		assertTrue(((UiComponent) c).selected);
	}

	static Object get(Object o, String name) {
		for (Class k = o.getClass(); null != k; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}
}
