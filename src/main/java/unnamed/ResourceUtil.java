/*
 * Loads bundled resources through Class.getResourceAsStream, either as a whole byte array or as
 * UTF-8 text split into lines, and adds helpers that split a "key: value" string at its first
 * colon. Each reader catches its exceptions, closes its stream in finally and returns null on
 * failure.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public final class ResourceUtil {
    public static final DataInputStream openResource(String path) {
        // The lookup goes through String's Class, so a name without a leading '/' resolves under
        // the java/lang package. A missing resource yields a stream wrapping null, and its first
        // read throws.
        return new DataInputStream(path.getClass().getResourceAsStream(path));
    }

    public static byte[] readResourceBytes(String resourcePath) {
        InputStream is = null;
        byte[] buffer = null;
        try {
            is = openResource(resourcePath);
            // read in 1 KB chunks, then join them
            Vector chunks = new Vector();
            int bytesInBuffer = 0;
            byte[] chunk = new byte[1024];
            int read = 0;
            // Each read continues filling the current chunk. A full chunk is stored and a new one
            // started: 2500 bytes give two stored chunks and 452 bytes left in the last.
            while ((read = is.read(chunk, bytesInBuffer, 1024 - bytesInBuffer)) > 0) {
                bytesInBuffer += read;
                if (bytesInBuffer == 1024) {
                    chunks.addElement(chunk);
                    chunk = new byte[1024];
                    bytesInBuffer = 0;
                }
            }
            int size = chunks.size();
            // size << 10 is size times 1024 bytes of full chunks, plus the partial chunk.
            byte[] result = new byte[(size << 10) + bytesInBuffer];
            for (int ind = 0; ind < size; ++ind) {
                byte[] data = (byte[])chunks.elementAt(ind);
                System.arraycopy(data, 0, result, ind << 10, 1024);
            }
            if (bytesInBuffer > 0) {
                System.arraycopy(chunk, 0, result, size << 10, bytesInBuffer);
            }
            buffer = result;
        }
        catch (Exception ex) {
        }
        finally {
            try {
                if (null != is) {
                    is.close();
                }
            }
            catch (Exception ex2) {}
        }
        return buffer;
    }

    public static String[] readResourceLines(String resourcePath) {
        String[] lines = null;
        DataInputStream dis = null;
        try {
            dis = openResource(resourcePath);
            lines = readLines(dis);
        }
        catch (Exception ex) {
        }
        finally {
            try {
                if (dis != null) {
                    dis.close();
                }
            }
            catch (Exception ex2) {}
        }
        return lines;
    }

    /**
     * Splits only on '\n' (10), so a '\r' before it stays in the line. Empty lines in the middle
     * are kept, but a final empty line after the last newline is dropped. Closing the reader also
     * closes dis.
     */
    public static String[] readLines(DataInputStream dis) {
        String[] lines = null;
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(dis, "UTF-8");
            final Vector strings = new Vector();
            StringBuffer line = new StringBuffer();
            int c = reader.read();
            while (c != -1) {
                if (c == 10) {
                    strings.addElement(line.toString());
                    line = new StringBuffer();
                } else {
                    line.append((char)c);
                }
                c = reader.read();
            }
            if (line.length() > 0) {
                strings.addElement(line.toString());
            }
            lines = new String[strings.size()];
            strings.copyInto(lines);
        }
        catch (Exception ex) {}
        finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            }
            catch (Exception ex2) {}
        }
        return lines;
    }

    /**
     * Returns the trimmed text after the first colon, or null if there is none: "speed: 5" gives
     * "5".
     */
    public static final String valueAfterColon(String key) {
        String s = null;
        int result;
        if ((result = key.indexOf(":")) >= 0) {
            s = key.substring(key.indexOf(":") + 1, key.length()).trim();
        }
        return s;
    }

    /**
     * Returns the trimmed text before the first colon, or null if there is none: "speed: 5" gives
     * "speed".
     */
    public static final String keyBeforeColon(String key) {
        String s = null;
        int result;
        if ((result = key.indexOf(":")) >= 0) {
            s = key.substring(0, key.indexOf(":")).trim();
        }
        return s;
    }
}
