/*
 * Switches the language through panel 10 to Spanish and back to English. Each switch is checked by
 * the stored language, by text 39 changing and returning, and by the menu item with id 10 carrying
 * the current text 39.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Language (menu id 10) in the running program. */
public class SelectionDialogTest {

	@BeforeClass
	public static void start() {
		Panels.start();
	}

	@Test
	public void choosingSpanishSwitchesTextsAndMenuAndClosesThePanelAndEnglishSwitchesBack() {
		// The English text 39 is kept so the switch back can be compared with it.
		String language = AppMidlet.getInstance().getText(39);
		choose(1);
		assertEquals(1, UserSettings.getLanguage());
		assertFalse(language.equals(AppMidlet.getInstance().getText(39)));
		// The menu item for id 10 is relabelled with text 39 in the new language.
		assertEquals(AppMidlet.getInstance().getText(39), menuLabel(10));
		choose(0);
		assertEquals(0, UserSettings.getLanguage());
		assertEquals(language, AppMidlet.getInstance().getText(39));
		assertEquals(language, menuLabel(10));
	}

	/** Opens Language, picks flag code (0 English, 1 Spanish) and waits for the panel to close. */
	private static void choose(int code) {
		AnimatedView panel = Panels.open(10);
		Vector flags = Panels.find(panel, ImageTextItem.class);
		// The panel shows two flags, and the flag code is their index.
		assertEquals(2, flags.size());
		Panels.focus(flags.elementAt(code));
		Panels.key(14);
		// The wait ends only when the panel's animation is idle and the menu state is no longer 6.
		MainCanvasTest.waitFor(() -> panel.isIdle() && 6 != MainCanvas.mapView.state, 3000);
	}

	private static String menuLabel(int id) {
		Vector items = MainCanvas.mapView.items;
		for (int i = 0; i < items.size(); i++) {
			if (id == ((CarouselItem) items.elementAt(i)).id) {
				// This returns the first carousel item with the id; null means no item has it.
				return ((CarouselItem) items.elementAt(i)).text;
			}
		}
		return null;
	}
}
