/*
 * Tests the nearby station list opened from menu panel 6, with the phone's location taken from
 * system properties set before each open. Setup starts the program once and opens the panel. The
 * tests then run in name order, and each opens the screen by tapping the label with text 12 and
 * waiting for text 79. Without a latitude, a dialog shows text 81 with code 1. A fix with accuracy
 * 900 shows no rows and keeps a provider listener until back clears it. A fix with accuracy 20
 * lists ten stations with distances, and tapping one opens its route screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static unnamed.AppDriver.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Stations near me (menu id 6, button 12) as MainCanvas opens it; the phone's location is the
 * stand-in in stubs/, placed by system properties.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NearbyListScreenTest {

	@BeforeClass
	public static void app() {
		// Set before Panels.start, so the property is in place when the program starts.
		System.setProperty("microedition.location.version", "1.0");
		Panels.start();
		Panels.open(6);
	}

	/**
	 * Each call opens a new screen from the panel and returns only once text 79 is shown.
	 */
	private static NearbyListScreen nearby() {
		tap(await(Label.class, text(12)));
		NearbyListScreen screen = (NearbyListScreen) await(NearbyListScreen.class, null);
		await(TextItem.class, text(79));
		return screen;
	}

	/**
	 * The first Label in the screen is tapped as its back control, and the method waits up to five
	 * seconds for the screen to leave the tree.
	 */
	private static void back(NearbyListScreen screen) {
		tap((UiComponent) Panels.find(screen, Label.class).elementAt(0));
		MainCanvasTest.waitFor(() -> !UiComponent.getRoot().containsDescendant(screen), 5000);
	}

	private static void at(String latitude, String longitude, String accuracy) {
		System.setProperty("location.latitude", latitude);
		System.setProperty("location.longitude", longitude);
		System.setProperty("location.accuracy", accuracy);
	}

	@Test
	public void a_noFixShows81WithItsCode() {
		// Only the latitude is cleared; the longitude and accuracy keep whatever was set before.
		System.clearProperty("location.latitude");
		NearbyListScreen screen = nearby();
		MainCanvasTest.waitFor(() -> null != MainCanvasTest.openDialog(), 5000);
		ConfirmDialog dialog = MainCanvasTest.openDialog();
		// The title is text 81 followed directly by the code 1.
		assertEquals(text(81) + "1", dialog.getTitle());
		tap((UiComponent) Panels.find(dialog, Label.class).elementAt(0));
		MainCanvasTest.waitFor(() -> !UiComponent.getRoot().containsDescendant(dialog), 5000);
		back(screen);
	}

	@Test
	public void b_backStopsTheLocationUpdates() throws Exception {
		// a fix too coarse for the list: the screen goes on locating
		at("51.52", "-0.06", "900");
		NearbyListScreen screen = nearby();
		// LocationService keeps its instance private, so reflection reaches it and its provider;
		// the wait allows three seconds for the provider to appear.
		Field instance = LocationService.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Object service = instance.get(null);
		MainCanvasTest.waitFor(() -> null != Panels.get(service, "provider"), 3000);
		Object provider = Panels.get(service, "provider");
		// After 1.5 seconds of this coarse fix, no row may have appeared, while the provider must
		// still hold a listener.
		Emu.pause(1500);
		assertNull(find(MarqueeItem.class, null));
		assertNotNull(Panels.get(provider, "listener"));
		back(screen);
		// This is checked right after back returns, so the listener must already be cleared by the
		// time the screen leaves the tree.
		assertNull("the updates are stopped", Panels.get(provider, "listener"));
	}

	@Test
	public void c_aFixListsTheTenNearestWithDistancesAndAChosenOneOpensItsDetails() {
		at("51.5200", "-0.0600", "20");
		nearby();
		await(TextItem.class, text(82));
		Vector rows = Panels.find(UiComponent.getRoot(), MarqueeItem.class);
		// The expected stations are in list order, nearest first. Each row's value is a space, the
		// distance with two decimals, a space and text 83, for example " 1.00 " followed by text
		// 83 for station 9.
		int[] ids = {4, 9, 10, 3, 8, 11, 7, 5, 12, 2};
		String[] miles = {"0.00", "1.00", "1.08", "1.29", "1.50", "1.78", "2.25", "2.36", "2.43", "2.58"};
		assertEquals(10, rows.size());
		for (int i = 0; i < 10; i++) {
			MarqueeItem row = (MarqueeItem) rows.elementAt(i);
			assertEquals(TransitNetwork.getStationName(ids[i]), Panels.get(row, "title"));
			assertEquals(" " + miles[i] + " " + text(83), row.value);
		}
		// Tapping the second row, station 9, must open the route screen showing Market, save 9 as
		// the found station and hide the map.
		tap((UiComponent) rows.elementAt(1));
		await(RouteScreen.class, null);
		await(TextItem.class, "Market");
		assertEquals(9, UserSettings.getFoundStation());
		assertFalse(MainCanvas.mapView.visible);
	}
}
