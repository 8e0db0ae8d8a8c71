package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Stack;

import org.junit.Test;

/**
 * TransitData's own link format is not the shipped one, so the test gives it its links: from station
 * 0 to 2 on line 2 (8 minutes) and on line 1 (1 minute), from 2 to 1 on line 2 (3) and on line 0 (1).
 */
public class RouteFinderTest {

	private static void set(String name, Object value) throws Exception {
		Field field = TransitData.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(TransitData.getInstance(), value);
	}

	@Test
	public void eachLineAtTheDestinationIsReachedBeforeTheRouteWithFewestChangesIsChosen() throws Exception {
		byte[] minutes = {8, 3, 1, 1};
		set("stationCount", 3);
		set("linkCount", 4);
		set("linkStart", new short[] {0, 2, 1, 0});
		set("linkEnd", new short[] {2, 1, 2, 2});
		set("linkRoute", new byte[] {2, 2, 0, 1});
		set("linkDistance", minutes);
		set("linkTime", minutes);
		Stack route = RouteFinder.create().findRoute((short) 0, (short) 1);
		StringBuilder lines = new StringBuilder();
		for (int i = route.size() - 1; i >= 0; i--) {
			lines.append(((PositionKey) route.elementAt(i)).row);
		}
		assertEquals("22", lines.toString());
	}
}
