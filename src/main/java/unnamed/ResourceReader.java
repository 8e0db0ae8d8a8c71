package unnamed;

import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Open data resources
 */
public final class ResourceReader {

	/**
	 * Locate the resource at a given path, and open it as a DataInputStream
	 * @param path The location of the resource
	 * @return The open resource
	 */
	public static final DataInputStream openResource(String path) {
		// The resource is looked up through the String class, so the path must be absolute,
		// starting with '/'.
		return new DataInputStream(path.getClass().getResourceAsStream(path));
	}

	/**
	 * Read the lines of a resource
	 * @param path The resource
	 * @return The lines, or null if they could not be read
	 */
	public static String[] readLinesFrom(String path) {
		String[] sa = null;
		DataInputStream dins = null;

		try {
			//get input sources
			dins = ResourceReader.openResource(path);

			//read and load the values
			sa = readLines(dins);
		} catch (Exception e) {
		} finally {
			//close resources
			if (null != dins) {
				try {
					dins.close();
				} catch (Exception e) {
				}
			}
		}
		return sa;
	}

	/**
	 * Reads a collection of lines
	 * @param dins The lines to read
	 * @return The lines string array
	 */
	public static String[] readLines(final DataInputStream dins) {
		String[] sa = null;
		InputStreamReader isr = null;
		try {
			//output vector
			Vector v = new Vector();
			isr = new InputStreamReader(dins, "UTF-8");
			StringBuffer sb = new StringBuffer();
			int i = isr.read();
			//loop through all lines until EOF is hit
			while (i != -1) {
				// A newline ends the line and is never added to the text.
				if ((int) '\n' == i) {
					v.addElement(sb.toString());
					sb = new StringBuffer();
				} else {
					sb.append((char) i);
				}
				i = isr.read();
			}
			// A final line with no trailing newline is still kept.
			if (sb.length() > 0) v.addElement(sb.toString());
			//convert the vector to a string array
			sa = new String[v.size()];
			v.copyInto(sa);
		} catch (Exception e) {
		} finally {
			//close resources
			if (null != isr) {
				try {
					isr.close();
				} catch (Exception e) {
				}
			}
		}
		return sa;
	}

	public static final String valueAfterColon(String s) {
		String value = null;
		// Returns null when there is no colon; otherwise the text after the first colon, trimmed.
		if (s.indexOf(":") >= 0) {
			value = s.substring(s.indexOf(":") + 1, s.length()).trim();
		}
		return value;
	}

	public static final String keyBeforeColon(String s) {
		String key = null;
		if (s.indexOf(":") >= 0) {
			key = s.substring(0, s.indexOf(":")).trim();
		}
		return key;
	}
}
