/*
 * Tests UserSettings against the emulator's record stores. Every store is deleted before each
 * test, so each one starts from the defaults. Settings written through setters are read back
 * through getters and, for some, straight from their store with storedInt. The tests also cover
 * the registration skip count, the upgrade-check wait and the slots loaded from the data file.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class UserSettingsTest {

	@BeforeClass
	public static void startEmulator() {
		Emu.start("unnamed.TestMidlet");
	}

	@Before
	public void emptyTheRecordStores() throws Exception {
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; null != stores && i < stores.length; i++) {
			RecordStore.deleteRecordStore(stores[i]);
		}
	}

	/**
	 * Reads a store's bytes and decodes the first four as a big-endian int.
	 */
	private static int storedInt(String store) throws Exception {
		return new DataInputStream(new ByteArrayInputStream(RecordStoreUtil.readBytes(store))).readInt();
	}

	@Test
	public void settingsAreKeptInTheRecordStore() throws Exception {
		long before = System.currentTimeMillis();
		long clientId = UserSettings.getClientId();
		// The client id is a time in milliseconds taken on the first call. After a 5 ms pause a
		// second call must return the same value, not a new time.
		assertTrue(clientId >= before && clientId <= System.currentTimeMillis());
		Emu.pause(5);
		assertEquals(clientId, UserSettings.getClientId());

		UserSettings.setStation(5);
		UserSettings.setFoundStation(7);
		UserSettings.saveSearch(new short[] {3, 9});
		UserSettings.setLanguage(1);
		UserSettings.setRouteOption(1);
		UserSettings.setNetworkPrompt(false);
		UserSettings.setBouncyMap(false);
		UserSettings.setUpgradeCheck(false);
		UserSettings.setHelpPrompt(false);
		UserSettings.setUpgradeLastCheckedAt(1234L);
		UserSettings.setAge(2);
		// Age and gender read back differently from what was set: age 2 reads 3, gender 70 reads
		// 2.
		UserSettings.setGender(70);

		assertEquals(5, storedInt("station"));
		assertEquals(5, UserSettings.getStation());
		assertEquals(7, UserSettings.getFoundStation());
		assertArrayEquals(new short[] {3, 9}, UserSettings.getSearch());
		assertEquals(1, UserSettings.getLanguage());
		assertEquals(1, UserSettings.getRouteOption());
		assertFalse(UserSettings.getNetworkPrompt());
		assertFalse(UserSettings.getBouncyMap());
		assertFalse(UserSettings.getUpgradeCheck());
		assertFalse(UserSettings.getHelpPrompt());
		assertEquals(3, UserSettings.getAge());
		assertEquals(2, UserSettings.getGender());
	}

	@Test
	public void skipsCountTwoOneZeroThenRegistrationIsNoLongerOffered() throws Exception {
		assertFalse(UserSettings.hasRegistered());
		assertFalse(UserSettings.hasNoSkips());
		UserSettings.setHasSkippedRegistered(true);
		// Each skip stores one less, 2, then 1, then 0. A fourth skip still leaves 0, and only 0
		// makes hasNoSkips true.
		assertEquals(2, storedInt("skipCount"));
		UserSettings.setHasSkippedRegistered(true);
		assertEquals(1, storedInt("skipCount"));
		assertFalse(UserSettings.hasNoSkips());
		UserSettings.setHasSkippedRegistered(true);
		UserSettings.setHasSkippedRegistered(true);
		assertEquals(0, storedInt("skipCount"));
		assertTrue(UserSettings.hasNoSkips());
		UserSettings.setRegistered(true);
		assertTrue(UserSettings.hasRegistered());
	}

	@Test
	public void defaultsWhenNothingIsStored() {
		// With empty stores the station, found station and language read -1, the search is null,
		// the prompts and the bouncy map are on, and age and gender are 0.
		assertEquals(-1, UserSettings.getStation());
		assertEquals(-1, UserSettings.getFoundStation());
		assertEquals(-1, UserSettings.getLanguage());
		assertNull(UserSettings.getSearch());
		assertTrue(UserSettings.getNetworkPrompt());
		assertTrue(UserSettings.getHelpPrompt());
		assertTrue(UserSettings.getBouncyMap());
		assertEquals(0, UserSettings.getAge());
		assertEquals(0, UserSettings.getGender());
	}

	@Test
	public void withChecksOffTheFirstCallStartsANinetyDayWait() {
		assertTrue(UserSettings.shouldCheckUpgrade());
		UserSettings.setUpgradeCheck(false);
		// Turning checks off makes the first call start a wait, so repeated calls stay false.
		assertFalse(UserSettings.shouldCheckUpgrade());
		assertFalse(UserSettings.shouldCheckUpgrade());
		// 91L keeps the product in long: 91 days is 7,862,400,000 ms, more than an int can hold. A
		// last check that long ago ends the wait.
		UserSettings.setUpgradeLastCheckedAt(System.currentTimeMillis() - 91L * 24 * 60 * 60 * 1000);
		assertTrue(UserSettings.shouldCheckUpgrade());
	}

	@Test
	public void settingsSlotsComeFromTheShippedFile() {
		// Without the data file the tile count reads 4 and getLineStatusUrl throws.
		assertFalse(UserSettings.loadRecords("/no-such-file"));
		assertEquals(4, UserSettings.getTileCount());
		try {
			UserSettings.getLineStatusUrl();
			fail();
		} catch (RuntimeException expected) {
		}
		// Loading the shipped file gives 9 tiles and URLs that all start with the local server's
		// address. The station-info URL holds a {3} placeholder after its first character.
		assertTrue(UserSettings.loadRecords(UserSettings.dataFilePath));
		assertEquals(9, UserSettings.getTileCount());
		String[] urls = {UserSettings.getDownloadUrl(), UserSettings.getLineStatusUrl(), UserSettings.getLineDetailUrl(),
				UserSettings.getHelpUrl(), UserSettings.getStationInfoUrl(), UserSettings.getSlotEleven(),
				UserSettings.getBaseUrl()};
		for (int i = 0; i < urls.length; i++) {
			assertTrue(urls[i], urls[i].startsWith("http://localhost:18080/"));
		}
		assertTrue(UserSettings.getStationInfoUrl().indexOf("{3}") > 0);
		assertTrue(UserSettings.getSlotEight());
		assertEquals("", UserSettings.getStoreId());
	}
}
