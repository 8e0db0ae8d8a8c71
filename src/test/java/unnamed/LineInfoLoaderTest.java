/*
 * Feeds a LineInfoLoader one hand-built reply and checks the result on its ScrollPane. The test
 * starts the emulator and a TubeMapScreen and loads both settings stores. It then writes a reply
 * with its image flag set, a title, a caption, one line and the bytes of a PNG file, and calls
 * readState directly. The pane's last child must then be an ImageLabelItem whose icon is 200
 * pixels wide, and the loader's state byte must be 3.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The other version's live line list, given the server's first reply directly. */
public class LineInfoLoaderTest {

	@Test
	public void aReplyWithAnImageShowsItBelowTheLines() throws Exception {
		new TubeMapScreen((AppMidlet) Emu.start("unnamed.TestMidlet"));
		AppSettings.loadRecords(AppSettings.storeFileName);
		UserSettings.loadRecords(UserSettings.dataFilePath);
		ScrollPane display = new ScrollPane(6, 300);
		LineInfoLoader loader = new LineInfoLoader(null, display);
		byte[] image = Files.readAllBytes(Paths.get("stubs/tubeserver/data/advert.png"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// image flag, two shorts, image length, title, caption, the line list, the image
		out.writeByte(1);
		// One int of zero fills the space of the two shorts named above, each read back as 0.
		out.writeInt(0);
		// The length written here is the exact byte count of the PNG appended after the three
		// strings.
		out.writeInt(image.length);
		out.writeUTF("http://localhost:18080/advert");
		out.writeUTF("Stand-in advert");
		out.writeUTF(";Red Line,Good service");
		out.write(image);
		loader.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		ImageLabelItem shown = (ImageLabelItem) display.children.lastElement();
		assertEquals(200, ((Image) Panels.get(shown, "icon")).getWidth());
		// Panels.get returns the private byte field boxed, so the expected value is a Byte.
		assertEquals(Byte.valueOf((byte) 3), Panels.get(loader, "state"));
	}
}
