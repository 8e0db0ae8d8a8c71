/*
 * Checks that ResourceReader.readLines splits a UTF-8 stream on newlines, keeping a leading or
 * doubled newline as an empty line and adding none after the final newline.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class ResourceReaderTest {

	@Test
	public void aBlankLineOrALeadingNewlineIsAnEmptyLine() throws Exception {
		String[] lines = ResourceReader.readLines(new DataInputStream(
				new ByteArrayInputStream("\na\n\nb\n".getBytes("UTF-8"))));
		assertArrayEquals(new String[] {"", "a", "", "b"}, lines);
	}
}
