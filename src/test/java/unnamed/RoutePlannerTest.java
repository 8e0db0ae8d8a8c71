/*
 * Drives the route planner through the running program on the shipped network. A station is chosen
 * by pressing its button, typing into the search field and pressing the listed name. Button 51
 * then shows either the summary text 42, filled with minutes, stations and lines, or a message
 * such as 52 or 54. A search is saved, so each test starts with the lastSearch store deleted and
 * ends by closing the panel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.AppDriver.*;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Route planner (menu id 2) as MainCanvas opens it, on the shipped network. */
public class RoutePlannerTest {

	/**
	 * One running program serves every test in the class, so state such as route option and time
	 * zone must be put back by the test that changes it.
	 */
	@BeforeClass
	public static void app() {
		Panels.start();
	}

	@Before
	public void noSavedSearch() {
		// Without this, a route remembered by an earlier test would be shown instead of empty
		// start and end buttons.
		RecordStoreUtil.deleteStores("lastSearch");
	}

	@After
	public void back() {
		closePanel();
	}

	/** Chooses the station through the search list, typing its first letter. */
	private static void choose(int button, String letter, String station) {
		// The letter string is typed as given, and the station's label is awaited in the filtered
		// list before it is pressed.
		press(await(Label.class, text(button)));
		focus(await(TextInput.class, null));
		type(letter);
		press(await(Label.class, station));
	}

	@Test
	public void aRouteWithOneChangeListsItsRowsIsShownOnTheMapAndRememberedUntilANewSearch() throws Exception {
		Panels.open(2);
		choose(46, "22", "Bay Street");
		choose(47, "7777", "Southbank");
		press(await(Label.class, text(51)));
		// 2 + 6 (the change) + 3 minutes, 3 stations, 2 lines
		await(TextItem.class, AppMidlet.getInstance().getFormattedText(42, new String[] {"11", "2", "2"}));
		// Itinerary rows are read in tree order: a ColorItem gives its label field and a
		// ColorBarItem its name field.
		Vector rows = new Vector();
		Vector items = Panels.find(UiComponent.getRoot(), UiComponent.class);
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i) instanceof ColorItem || items.elementAt(i) instanceof ColorBarItem) {
				rows.addElement(Panels.get(items.elementAt(i), items.elementAt(i) instanceof ColorItem ? "label" : "name"));
			}
		}
		// Stops appear as ColorItems and the lines between them as ColorBarItems, so one change
		// makes five rows.
		assertEquals("[Start at Bay Street, Red Line, Change at Central, Blue Line, Arrive at Southbank]", rows.toString());

		RouteLayer map = (RouteLayer) find(RouteLayer.class, null);
		// Pressing text 44 puts the route on the map, shown by routeMarkers becoming non-empty.
		press(await(Label.class, text(44)));
		MainCanvasTest.waitFor(() -> null != map.routeMarkers && map.routeMarkers.size() > 0, 5000);

		// Reopening the planner shows the saved search, with the start and end labels prefixed by
		// texts 48 and 49.
		Panels.open(2);
		await(Label.class, text(48) + " Bay Street");
		await(Label.class, text(49) + " Southbank");
		press(await(Label.class, text(51)));
		// Pressing text 40 on the result starts a new search, and the start button reads plain
		// text 46 again.
		press(await(Label.class, text(40)));
		await(Label.class, text(46));
	}

	@Test
	public void theToggleUnderText50DecidesWhetherTheRouteChangesLines() {
		// The test relies on the English meaning of text 50, so a changed text fails here first.
		assertEquals("Allow changes between lines", text(50));
		Panels.open(2);
		choose(46, "33", "Eastgate");
		choose(47, "7777", "Southbank");
		press(await(Label.class, text(51)));
		// Red Line 4 + 3, the change 6, Blue Line 3
		await(TextItem.class, AppMidlet.getInstance().getFormattedText(42, new String[] {"16", "3", "2"}));
		press(await(Label.class, text(44)));

		Panels.open(2);
		// The panel has a single ToggleItem, and pressing it stores route option 1, which keeps
		// the route on one line.
		press(await(ToggleItem.class, null));
		assertEquals(1, UserSettings.getRouteOption());
		press(await(Label.class, text(51)));
		// the Green Line 9 + 9, with no change
		await(TextItem.class, AppMidlet.getInstance().getFormattedText(42, new String[] {"18", "2", "1"}));
		// Route option is a stored setting, so it is reset for the other tests.
		UserSettings.setRouteOption(0);
	}

	@Test
	public void theSameStartAndEndOrAnUnchosenEndAsks52() {
		Panels.open(2);
		choose(46, "222", "Central");
		press(await(Label.class, text(51)));
		// A start with no end gives text 52 and saves nothing, so getSearch stays null.
		await(TextItem.class, text(52));
		assertNull(UserSettings.getSearch());
		press(await(Label.class, "Ok"));
		choose(47, "222", "Central");
		press(await(Label.class, text(51)));
		await(TextItem.class, text(52));
		// Text 41 never appears, so no result was produced.
		assertNull(find(TextItem.class, text(41)));
		// the stations can still be chosen again
		press(await(Label.class, "Ok"));
		// Once the 52 message is dismissed, the start label, now prefixed by text 48, still reacts
		// to a press and shows text 29.
		press(await(Label.class, text(48) + " Central"));
		await(TextItem.class, text(29));
	}

	@Test
	public void noRouteOnSundayFromHarbourShows54() {
		Panels.open(2);
		choose(46, "44", "Harbour");
		choose(47, "222", "Central");
		// the zone list: Harbour's Green Line does not run on Sundays
		press(await(Label.class, "Monday to Saturday"));
		// The press goes to the TextItem's parent, the row holding the "Sunday" text.
		press(await(TextItem.class, "Sunday").parent);
		await(Label.class, "Sunday");
		// Choosing Sunday stores time zone 2, while the home station setting stays -1.
		assertEquals(2, UserSettings.getTimeZone());
		assertEquals(-1, UserSettings.getStation());
		press(await(Label.class, text(51)));
		await(TextItem.class, text(54));
		// The pause lets a late result appear, if any, before checking that no text 41 is shown
		// and button 51 is still there.
		Emu.pause(500);
		assertNull(find(TextItem.class, text(41)));
		assertTrue(null != find(Label.class, text(51)));
		// The time zone is stored, so it is put back to 1 for the other tests.
		UserSettings.setTimeZone(1);
	}
}
