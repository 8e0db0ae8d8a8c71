/*
 * Drives Find station (menu id 6) in order. First, typing narrows the station list, and clearing
 * the text empties it. Then a chosen station opens its details, is stored and centred on the map,
 * and its local-info request reaches the phone. The emulator's message listener records the last
 * URL the program asks to open.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.AppDriver.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

/** Find station (menu id 6) and the station details it opens, as MainCanvas opens them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FindStationTest {
	private static String request;

	@BeforeClass
	public static void app() {
		Panels.start();
		// the emulator reports the URLs the program asks the phone to open
		Message.addListener((level, title, text, e) -> request = text);
	}

	/**
	 * Opens the menu panel, presses the label with text 11 and waits for text 96, then returns the
	 * ItemSelectForm that the typed letters filter.
	 */
	private static UiComponent search() {
		Panels.open(6);
		press(await(Label.class, text(11)));
		await(TextItem.class, text(96));
		return find(ItemSelectForm.class, null);
	}

	@Test
	public void a_firstLettersListTheStationsAndAnEmptyTextNone() {
		UiComponent form = search();
		// One press of key 2 is the first letter of "Bank", "Barton" and "Bay Street", the three
		// labels expected.
		type("22");
		await(Label.class, "Bay Street");
		assertEquals(3, Panels.find(form, Label.class).size()); // Bank, Barton, Bay Street
		// Key 19 empties the typed text, after which no station is listed.
		Panels.key(19);
		MainCanvasTest.waitFor(() -> Panels.find(form, Label.class).isEmpty(), 5000);
		((ItemSelectForm) form).close();
		closePanel();
	}

	@Test
	public void b_aChosenStationIsCentredWithItsMarkerAndItsDetailsOpenWithLocalInfo() throws Exception {
		search();
		type("222");
		RouteLayer map = (RouteLayer) find(RouteLayer.class, null);
		press(await(Label.class, "Central"));
		// the details: name, its two lines with status, local info
		RouteScreen details = (RouteScreen) await(RouteScreen.class, null);
		await(TextItem.class, "Central");
		Vector lines = Panels.find(details, MarqueeItem.class);
		assertEquals(2, lines.size());
		assertEquals(text(93), ((MarqueeItem) lines.elementAt(0)).value);
		assertEquals(text(93), ((MarqueeItem) lines.elementAt(1)).value);

		assertEquals(4, UserSettings.getFoundStation());
		Point centre = new Point();
		WidgetRenderer.copyMainBounds().getCenter(centre);
		// The station lies at map x 760, so posX = 760 - centre.x puts it at the centre; with
		// centre.x = 120, posX is 640.
		assertEquals(760 - centre.x, map.posX);
		assertTrue(0 != (0x10 & (Byte) Panels.get(map, "dirtyFlags")));

		// Text 26 opens local info; answering Yes to text 28 makes the program open the local URL
		// with the client id, station name and coordinates.
		press(await(Label.class, text(26)));
		await(TextItem.class, text(28));
		press(await(Label.class, "Yes"));
		MainCanvasTest.waitFor(() -> null != request, 5000);
		assertTrue(request, request.endsWith("http://localhost:18080/local?id=" + UserSettings.getClientId()
				+ "&station=Central&lat=51.5200&lon=-0.0600"));
	}
}
