/*
 * Writes a group record that names two other records and then breaks off early, together with
 * those two records. DataGroup.load must report failure, and deleteFiles must still remove the
 * group record and both named records.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class DataGroupTest {

	@BeforeClass
	public static void startEmulator() {
		Emu.start("unnamed.TestMidlet");
	}

	@Test
	public void aGroupRecordCutShortStillDeletesWithItsSlots() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("pack");
		out.writeInt(3);
		out.writeUTF("slot");
		out.writeUTF("title");
		out.writeUTF("dgImage");
		out.writeUTF("dgData");
		// The last string ends the record before the group's full content, so load returns false.
		out.writeUTF("cut");
		RecordStoreUtil.writeBytes(bytes.toByteArray(), "dgGroup");
		RecordStoreUtil.writeBytes(new byte[] {1}, "dgImage");
		RecordStoreUtil.writeBytes(new byte[] {2}, "dgData");

		DataGroup group = new DataGroup();
		assertFalse(group.load("dgGroup"));
		// Deleting after a failed load still finds dgImage and dgData, the names read before the
		// record broke off.
		group.deleteFiles();
		assertNull(RecordStoreUtil.readBytes("dgGroup"));
		assertNull(RecordStoreUtil.readBytes("dgImage"));
		assertNull(RecordStoreUtil.readBytes("dgData"));
	}
}
