package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The shipped string table: station names from 5 Ways to Westbury, then the line names up to Walk.
 * TransitData's own station format is not the shipped one, so its loading stops before the jump
 * table: the test sets one.
 */
public class TransitDataTest {

	@Test
	public void aSearchReachingTheEndOfTheTableKeepsItsMatches() throws Exception {
		String[] names = new String[5];
		short[] ids = new short[5];
		int walk = Files.readAllBytes(Paths.get("src/main/resources/strings.dat")).length - "Walk".length() - 3;
		assertEquals(1, TransitData.searchStations("WA", walk, names, ids));
		assertEquals("Walk", names[0]);
	}

	@Test
	public void onlyALeadingLetterFromAToZHasAJumpEntry() throws Exception {
		Field jump = TransitData.class.getDeclaredField("jumpTable");
		jump.setAccessible(true);
		jump.set(TransitData.getInstance(), new short[26]);
		assertEquals(-1, TransitData.getJumpIndex("w"));
		assertEquals(0, RouteFinder.findMatch("\u00e9", new String[5], new short[5]));
	}
}
