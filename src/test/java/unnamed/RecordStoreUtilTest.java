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
}
