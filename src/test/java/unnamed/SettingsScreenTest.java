/*
 * Opens Settings once and runs two tests on that same panel, in name order. Test a presses each of
 * the three toggles once and checks that each stored setting flipped, with the bouncy map flag
 * reaching the map's RouteLayer immediately. Test b picks Westbury through the station search. It
 * then checks that station 0 is stored, that the panel title becomes text 66 and that the map's
 * home anchor moved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Settings (menu id 4) in the running program: the toggles and the home station. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsScreenTest {
	/**
	 * Shared by both tests, so test b sees the panel as test a left it.
	 */
	static AnimatedView panel;

	@BeforeClass
	public static void open() {
		Panels.start();
		panel = Panels.open(4);
	}

	@Test
	public void a_eachToggleIsStoredAndTheBouncyMapChangesTheMapAtOnce() {
		AppMidlet app = AppMidlet.getInstance();
		Vector texts = Panels.texts(panel);
		// The first text is title 67 here, and test b expects the same position to read text 66
		// with the chosen station.
		assertEquals(app.getText(67), texts.elementAt(0));
		// s.dat slot 8 is true: the automatic update check (71) is offered
		assertTrue(texts.contains(app.getText(69)) && texts.contains(app.getText(70)) && texts.contains(app.getText(71)));
		// The initial values are read before pressing, so each toggle is checked as flipped
		// whatever it started at.
		Vector toggles = Panels.find(panel, ToggleItem.class);
		assertEquals(3, toggles.size());
		boolean prompt = UserSettings.getNetworkPrompt();
		boolean bouncy = UserSettings.getBouncyMap();
		boolean check = UserSettings.getUpgradeCheck();
		for (int i = 0; i < 3; i++) {
			Panels.focus(toggles.elementAt(i));
			Panels.key(14);
		}
		assertEquals(!prompt, UserSettings.getNetworkPrompt());
		assertEquals(!bouncy, UserSettings.getBouncyMap());
		// The map's RouteLayer, held in the canvas field "selector", takes the new bounce value
		// without a restart.
		assertEquals(!bouncy, ((RouteLayer) Panels.get(Panels.canvas, "selector")).bounce);
		assertEquals(!check, UserSettings.getUpgradeCheck());
	}

	@Test
	public void b_choosingAStationMakesItHomeInTheTitleAndMovesTheHomeMarker() {
		AppMidlet app = AppMidlet.getInstance();
		Label choose = null;
		// This finds the Label reading text 68; if several match, the last one is used.
		Vector labels = Panels.find(panel, Label.class);
		for (int i = 0; i < labels.size(); i++) {
			if (app.getText(68).equals(((Label) labels.elementAt(i)).getText())) {
				choose = (Label) labels.elementAt(i);
			}
		}
		Panels.focus(choose);
		Panels.key(14);
		MainCanvasTest.waitFor(() -> !Panels.find(UiComponent.getRoot(), ItemSelectForm.class).isEmpty(), 3000);
		final ItemSelectForm search = (ItemSelectForm) Panels.find(UiComponent.getRoot(), ItemSelectForm.class).elementAt(0);
		MainCanvasTest.waitFor(() -> !Panels.find(search, TextInput.class).isEmpty(), 3000);
		// Key 9 is typed into the search field, and the wait is for a filtered result label to
		// appear.
		Panels.key(9);
		MainCanvasTest.waitFor(() -> !Panels.find(search, Label.class).isEmpty(), 3000);
		// the multi-tap letter is committed after a second
		Emu.pause(1100);
		Label westbury = (Label) Panels.find(search, Label.class).elementAt(0);
		assertEquals("Westbury", westbury.getText());
		Panels.focus(westbury);
		Panels.key(14);
		MainCanvasTest.waitFor(() -> 0 == UserSettings.getStation(), 3000);
		// The title now reads text 66 formatted with the station name.
		assertEquals(app.getFormattedText(66, new String[] {"Westbury"}), Panels.texts(panel).elementAt(0));
		RouteLayer map = (RouteLayer) Panels.get(Panels.canvas, "selector");
		// The map's anchorA point moves to station 0's map coordinates.
		Point home = (Point) Panels.get(map, "anchorA");
		assertEquals(TransitNetwork.getStationMapX(0), home.x);
		assertEquals(TransitNetwork.getStationMapY(0), home.y);
		// Bit 0 of the map's dirtyFlags is set after the home marker moves.
		assertEquals(1, 1 & ((Byte) Panels.get(map, "dirtyFlags")).byteValue());
	}
}
