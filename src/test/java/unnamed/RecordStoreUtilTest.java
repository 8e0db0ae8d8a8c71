/*
 * Checks RecordStoreUtil against the emulator's record stores. A write replaces what a name held
 * before, a missing or deleted name reads as null, and deleting a missing name returns false. The
 * last test shows that reading a name joins its own store with a numbered one such as rsuPre1,
 * while a longer name such as rsuPrefix is kept apart.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordStoreUtilTest {

	@BeforeClass
	public static void startEmulator() {
		Emu.start("unnamed.TestMidlet");
	}

	@Test
	public void aWriteReplacesTheStoredBytesAndReadsBack() {
		assertTrue(RecordStoreUtil.writeBytes(new byte[] {1, 2, 3}, "rsuWrite"));
		// The second, two-byte write replaces the first three bytes, so the read gives 9, 8.
		assertTrue(RecordStoreUtil.writeBytes(new byte[] {9, 8}, "rsuWrite"));
		assertArrayEquals(new byte[] {9, 8}, RecordStoreUtil.readBytes("rsuWrite"));
	}

	@Test
	public void missingOrDeletedStoresReadAsNull() {
		assertNull(RecordStoreUtil.readBytes("rsuNever"));
		assertFalse(RecordStoreUtil.deleteStores("rsuNever"));
		RecordStoreUtil.writeBytes(new byte[] {7}, "rsuGone");
		assertTrue(RecordStoreUtil.deleteStores("rsuGone"));
		assertNull(RecordStoreUtil.readBytes("rsuGone"));
	}

	@Test
	public void aNameOwnsItsNumberedStoresButNotLongerNames() {
		RecordStoreUtil.writeBytes(new byte[] {1, 2}, "rsuPre");
		RecordStoreUtil.writeBytes(new byte[] {3}, "rsuPrefix");
		assertArrayEquals(new byte[] {1, 2}, RecordStoreUtil.readBytes("rsuPre"));
		// Rewriting rsuPre must leave rsuPrefix holding 3.
		assertTrue(RecordStoreUtil.writeBytes(new byte[] {4}, "rsuPre"));
		assertArrayEquals(new byte[] {3}, RecordStoreUtil.readBytes("rsuPrefix"));
		RecordStoreUtil.writeBytes(new byte[] {5}, "rsuPre1");
		// Once rsuPre1 holds 5, reading rsuPre returns its own 4 followed by 5.
		assertArrayEquals(new byte[] {4, 5}, RecordStoreUtil.readBytes("rsuPre"));
	}
}
