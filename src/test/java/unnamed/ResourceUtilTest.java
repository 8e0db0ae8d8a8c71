/*
 * Checks ResourceUtil on in-memory and bundled data: lines split on newline, keys and values split
 * at the first colon, and resources read whole as bytes, with a missing resource giving null. It
 * also checks both locale tables. Each must have a non-empty text for every id in USED, with
 * exactly as many %s as its callers fill, and the four update dialog texts must differ from one
 * another.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class ResourceUtilTest {

	@Test
	public void linesSplitOnNewlineOnlyAndABlankLineIsAnEmptyLine() throws Exception {
		String[] lines = ResourceUtil.readLines(new DataInputStream(
				new ByteArrayInputStream("\na:1\n\nb:Espa\u00f1ol\r\nc:x:y".getBytes("UTF-8"))));
		// Only \n splits, so the \r of a CRLF line stays on the line, and a last line without a
		// newline is still kept.
		assertArrayEquals(new String[] {"", "a:1", "", "b:Espa\u00f1ol\r", "c:x:y"}, lines);
		// The value starts after the first colon and loses the trailing \r, so "c:x:y" gives "x:y"
		// with key "c", and a line without a colon gives null.
		assertEquals("Espa\u00f1ol", ResourceUtil.valueAfterColon(lines[3]));
		assertEquals("x:y", ResourceUtil.valueAfterColon(lines[4]));
		assertEquals("c", ResourceUtil.keyBeforeColon(lines[4]));
		assertNull(ResourceUtil.valueAfterColon("no colon"));
	}

	@Test
	public void bytesAreReadWholeAcrossChunksAndAMissingResourceIsNull() throws Exception {
		// The resource is compared byte for byte with its file on disk, so a read that stopped
		// after its first chunk would fail here.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/resources/locale_es.bin")),
				ResourceUtil.readResourceBytes("/locale_es.bin"));
		assertNull(ResourceUtil.readResourceBytes("/no-such-file"));
		assertNull(ResourceUtil.readResourceLines("/no-such-file"));
	}

	/** Every id the code asks for, and the %s count its callers fill. */
	private static final int[] USED = {1, 2, 5, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 19, 20, 21, 22,
			23, 25, 26, 28, 29, 30, 31, 32, 33, 34, 35, 36, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48,
			49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71,
			72, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 96,
			97, 98, 99, 101, 103, 104, 109, 110, 111, 112, 113, 114, 115, 116};

	@Test
	public void eachLocaleHasATextForEveryIdWithItsArgumentCount() {
		String[] files = {"/locale_en.bin", "/locale_es.bin"};
		for (int f = 0; f < files.length; f++) {
			String[] lines = ResourceUtil.readResourceLines(files[f]);
			// Each table has exactly 117 lines, so an id from 0 to 116 indexes its line directly.
			assertEquals(117, lines.length);
			for (int i = 0; i < USED.length; i++) {
				int id = USED[i];
				String text = ResourceUtil.valueAfterColon(lines[id]);
				assertTrue(files[f] + " " + id, text.length() > 0);
				// Expected placeholders: 3 for id 42, 2 for id 99, 1 for ids 59, 66 and 97, and
				// none for every other id.
				int args = id == 42 ? 3 : id == 99 ? 2 : id == 59 || id == 66 || id == 97 ? 1 : 0;
				// The -1 limit keeps trailing empty pieces, so a %s at the very end still counts:
				// "at %s" splits into 2 pieces, giving 1.
				assertEquals(files[f] + " " + id, args, text.split("%s", -1).length - 1);
			}
			// the update dialogs are told apart by their text
			int[] dialogs = {60, 63, 64, 65};
			// Every pair of the four dialog ids is compared once, i below j.
			for (int i = 0; i < dialogs.length; i++) {
				for (int j = i + 1; j < dialogs.length; j++) {
					assertNotEquals(ResourceUtil.valueAfterColon(lines[dialogs[i]]),
							ResourceUtil.valueAfterColon(lines[dialogs[j]]));
				}
			}
		}
	}
}
