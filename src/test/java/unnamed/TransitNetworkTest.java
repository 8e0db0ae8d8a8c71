/*
 * Tests TransitNetwork's route finding, station search and station and line lookups against the
 * network described in the class comment. The plan helper turns a findRoute result into the
 * one-line summary the assertions compare, and search joins searchStations results as name=id
 * pairs. All tests share the singleton NET. The one test that swaps its private string table and
 * jump index puts them back in a finally block.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The shipped network (data/network.txt): stations 1 Abbey Park, 2 Bank, 4 Central (the default),
 * 6 Eastgate, 8 Northfield, 10 Southbank, 13 Harbour; zones 1 Monday to Saturday, 2 Sunday.
 */
public class TransitNetworkTest {

	/**
	 * Shared by every test; a test that changes its private fields must restore them.
	 */
	private static final TransitNetwork NET = TransitNetwork.getInstance();

	/** The route as the route list sums it up: legs, then minutes, stops and lines. */
	private static String plan(int from, int to, boolean option0, int zone) {
		// Gives the nodes from start to end, or null when no route exists using the given zone's
		// routes.
		QueueNode[] path = NET.findRoute(from, to, option0, zone);
		if (path == null) {
			return null;
		}
		StringBuilder s = new StringBuilder();
		int minutes = 0;
		Set<Short> stations = new HashSet<Short>();
		Set<Short> lines = new HashSet<Short>();
		// Each path entry's key is a node id. Its parentIndex is the link that led to it, so the
		// link's cost is what reaching that node took.
		for (int i = 0; i < path.length; i++) {
			short node = path[i].key;
			short line = NET.getNodeRouteId(node);
			stations.add(TransitNetwork.getNodeStation(node));
			// Lines of type 1 are left out of the line count, though their stations still count.
			if (NET.getLine(line).type != 1) {
				lines.add(line);
			}
			// The first node has no incoming link, so it adds no minutes.
			if (i > 0) {
				minutes += TransitNetwork.getLinkCost(path[i].parentIndex);
			}
			// A new leg starts at the first node and wherever getNodeRoute differs from the
			// previous node's. A run of nodes on one route thus prints as one "station line >"
			// item.
			if (i == 0 || TransitNetwork.getNodeRoute(node) != TransitNetwork.getNodeRoute(path[i - 1].key)) {
				s.append(TransitNetwork.getStationName(TransitNetwork.getNodeStation(node))).append(' ')
						.append(TransitNetwork.getLineName(line)).append(" > ");
			}
		}
		// Stops are the distinct stations less the start. For plan(4, 4) the single node gives one
		// station, so 0 stops and 0 minutes.
		return s.append(TransitNetwork.getStationName(TransitNetwork.getNodeStation(path[path.length - 1].key)))
				.append(", ").append(minutes).append(" min, ").append(stations.size() - 1).append(" stops, ")
				.append(lines.size()).append(" lines").toString();
	}

	@Test
	public void plansTheCheapestRouteWithOneChange() {
		assertEquals("Abbey Park Red Line > Central Blue Line > Northfield, 18 min, 5 stops, 2 lines",
				plan(1, 8, true, 1));
	}

	@Test
	public void sameStartAndEndIsARouteOfOneStation() {
		assertEquals("Central Red Line > Central, 0 min, 0 stops, 1 lines", plan(4, 4, true, 1));
	}

	@Test
	public void routesOfAnotherZoneAreLeftOutSoThereMayBeNoRoute() {
		assertEquals("Central Red Line > Eastgate Green Line > Harbour, 22 min, 3 stops, 2 lines", plan(4, 13, true, 1));
		assertNull(plan(4, 13, true, 2));
	}

	@Test
	public void aOneWayRouteIsNotFollowedBackwards() {
		assertEquals("Harbour Green Line > Southbank Blue Line > Central Red Line > Eastgate, 31 min, 4 stops, 3 lines",
				plan(13, 6, true, 1));
	}

	@Test
	public void aChangeCosts6OrWith9999TheRouteOptionAvoidsIt() {
		// With the option on, the 16-minute route changing at Central beats the direct 18-minute
		// one. With it off, the change is priced out and the one-line Green Line route is chosen.
		assertEquals("Eastgate Red Line > Central Blue Line > Southbank, 16 min, 3 stops, 2 lines", plan(6, 10, true, 1));
		assertEquals("Eastgate Green Line > Southbank, 18 min, 2 stops, 1 lines", plan(6, 10, false, 1));
	}

	/**
	 * Arrays of length limit cap how many matches searchStations can return; n is how many it
	 * filled.
	 */
	private static String search(String text, int limit) {
		String[] names = new String[limit];
		short[] ids = new short[limit];
		int n = TransitNetwork.searchStations(text, names, ids);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(names[i]).append('=').append(ids[i]).append(i < n - 1 ? "," : "");
		}
		return s.toString();
	}

	@Test
	public void findsStationsByTheFirstLettersOfTheirName() {
		// A leading space is ignored, matches come out in name order, and the limit cuts the list:
		// "B" with limit 2 drops Bay Street.
		assertEquals("Bank=2,Barton=12,Bay Street=3", search(" ba", 5));
		assertEquals("Bank=2,Barton=12", search("B", 2));
		assertEquals("5 Ways=11", search("5", 5));
		assertEquals("Westbury=0", search("w", 5));
		assertEquals("", search("bx", 5));
		assertEquals("", search("x", 5));
		assertEquals("", search("-b", 5));
		assertEquals("", search(" ", 5));
	}

	@Test
	public void aSearchReachingTheEndOfTheNamesKeepsItsMatches() throws Exception {
		// Writes a two-entry string table in the format TransitNetwork reads: a short id, a length
		// byte, then the name's ASCII bytes.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		String[] names = {"Yard", "York"};
		for (int i = 0; i < names.length; i++) {
			out.writeShort(7 + i);
			out.writeByte(names[i].length());
			out.writeBytes(names[i]);
		}
		Field table = TransitNetwork.class.getDeclaredField("stringTable");
		Field jump = TransitNetwork.class.getDeclaredField("jumpIndex");
		table.setAccessible(true);
		jump.setAccessible(true);
		short[] shipped = (short[]) jump.get(NET);
		// A clone is changed so the shipped jump array stays intact for the restore. Entry 0 for
		// 'Y' makes the search start at the table's first byte.
		short[] yFirst = shipped.clone();
		yFirst['Y' - 'A'] = 0;
		table.set(NET, new ByteArrayDataInput(bytes.toByteArray()));
		jump.set(NET, yFirst);
		try {
			// York is the last entry, so the search runs off the end of the data and must still
			// keep both matches.
			assertEquals("Yard=7,York=8", search("y", 5));
		} finally {
			table.set(NET, null);
			jump.set(NET, shipped);
		}
	}

	@Test
	public void givesTheStationFactsTheScreensShow() {
		assertEquals(4, TransitNetwork.getDefaultStation());
		// Station -1 yields the default station's name, Central.
		assertEquals("Central", TransitNetwork.getStationName(-1));
		assertEquals("Harbour 1150,760 51.4992,0.0375", TransitNetwork.getStationName(13) + " "
				+ TransitNetwork.getStationMapX(13) + "," + TransitNetwork.getStationMapY(13) + " "
				+ TransitNetwork.getStationLat(13) + "," + TransitNetwork.getStationLon(13));
		assertArrayEquals(new short[] {0}, TransitNetwork.getRealLinesAt(2));
		assertEquals(2, TransitNetwork.countRealLinesAt(4));
		assertEquals(0xFF33AA33, TransitNetwork.getLineForeground(2));
		assertEquals("Blue Line", TransitNetwork.getLineLinkFile(1));
		assertEquals("Sunday", NET.getTimeZone(2).label);
		assertEquals(1, NET.getDefaultTimeZone());
	}
}
