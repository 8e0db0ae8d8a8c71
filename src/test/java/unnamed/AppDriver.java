package unnamed;

import java.util.Vector;

/**
 * Test helper beside Panels (which starts the program and opens a menu panel): focus and fire on
 * components, multi-tap typing, waiting for a shown text, and closing what a test left open.
 */
final class AppDriver {

	private AppDriver() {
	}

	/** Multi-tap typing: each group of phone keys is one letter, e.g. "22", "2" for "ba". */
	static void type(String... letters) {
		for (int i = 0; i < letters.length; i++) {
			for (int k = 0; k < letters[i].length(); k++) {
				Panels.key(letters[i].charAt(k) - '0');
			}
			Emu.pause(1100);
		}
	}

	/** A tap on the middle of c as it is shown (its pane's scroll offset is in bounds.spare). */
	static void tap(UiComponent c) {
		int x = c.bounds.x + c.bounds.width / 2;
		int y = c.bounds.y - c.bounds.spare + c.bounds.height / 2;
		Panels.canvas.pointerPressed(x, y);
		Emu.pause(120);
		Panels.canvas.pointerReleased(x, y);
		Emu.pause(250);
	}

	/** Moves the focus to c with the arrow keys, as a user does. */
	static void focus(UiComponent c) {
		UiComponent pane = c;
		while (!(pane instanceof ScrollPane)) {
			pane = pane.parent;
		}
		for (int i = 0; i < 20 && !c.selected; i++) {
			Vector all = Panels.find(pane, UiComponent.class);
			int key = 16;
			for (int k = 0; k < all.size(); k++) {
				UiComponent f = (UiComponent) all.elementAt(k);
				if (f.selected && f.bounds.y > c.bounds.y) {
					key = 15;
				}
			}
			Panels.key(key);
		}
	}

	/** Focuses c and presses fire. */
	static void press(UiComponent c) {
		focus(c);
		Panels.key(14);
		Emu.pause(200);
	}

	/** Waits for a shown component of the type whose text (Label, TextItem) is text, or any. */
	static UiComponent await(Class type, String text) {
		UiComponent[] found = new UiComponent[1];
		MainCanvasTest.waitFor(() -> null != (found[0] = find(type, text)), 8000);
		Emu.pause(300);
		return found[0];
	}

	static UiComponent find(Class type, String text) {
		Vector all = Panels.find(UiComponent.getRoot(), type);
		for (int i = 0; i < all.size(); i++) {
			Object c = all.elementAt(i);
			String s = c instanceof Label ? ((Label) c).getText() : c instanceof TextItem ? ((TextItem) c).text : null;
			if (null == text || text.equals(s)) {
				return (UiComponent) c;
			}
		}
		return null;
	}

	static String text(int id) {
		return AppMidlet.getInstance().getText(id);
	}

	/** Answers open dialogs with their first button and closes the menu's panel. */
	static void closePanel() {
		ConfirmDialog d;
		while (null != (d = MainCanvasTest.openDialog())) {
			ConfirmDialog dialog = d;
			press((UiComponent) Panels.find(dialog, Label.class).elementAt(0));
			MainCanvasTest.waitFor(() -> !UiComponent.getRoot().containsDescendant(dialog), 5000);
		}
		for (int i = 0; i < 3 && 6 == MainCanvas.mapView.state; i++) {
			Panels.key(22);
			Emu.pause(1000);
		}
	}
}
