package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Central repository for all transit data, including stations, connections, and route attributes.
 * Stations. Reads station data from the 'stations.dat' resource file.
 * Format of the data, in order:
 * b[2] Station count (n)
 * Station info, n times:
 * b[2] Station ID
 * s    Latitude (b length of string, b[] characters)
 * s    Longitude (b length of string, b[] characters)
 * b[2] X map coordinate
 * b[2] Y map coordinate
 * b[2] String table offset in bytes
 * b    bool -- default station
 * 
 * Routes. Reads route data from the 'routes.dat' resource file.
 * Format of the data, in order:
 * b[2] Route count (n)
 * Route info, n times:
 * b[2] Route ID
 * s    Route query string (b length of string, b[] characters)
 * b[4] Route background color
 * b[4] Route foreground color
 * b[2] Route name offset in string table
 * b    bool -- is the route a "real" route?
 * b    bool -- should the route name be drawn in a dark color?
 * b    bool -- use line status data?
 * 
 * Links. Reads link data from the 'links.dat' resource file.
 * Format of the data, in order:
 * b[2] Link count (n)
 * Link info, n times:
 * b[2] Start ID
 * b[2] End ID
 * b[2] Route ID
 * b    Distance (replaced by the time once read)
 * b    Time
 * 
 * Jump table. Reads the jump data from the 'jump.dat' resource file.
 * Contains 26 string table offsets, one for each letter from A to Z.
 * 
 */
public final class TransitData {
	private static TransitData instance;

	private ByteArrayDataInput dataStream;
	private int lastStringId;

	private int stationCount;
	private int defaultStation;
	private String[] stationLatitudes;
	private String[] stationLongitudes;
	private short[] stationMx;
	private short[] stationMy;
	private short[] stationOffsets;
	private short[] jumpTable;

	private int routeCount;
	private short[] routeOffsets;
	private String[] routeQueries;
	private int routeFg[];
	private int routeBg[];
	private boolean[] routeReal;
	private boolean[] routeDarkFont;
	private boolean[] routeUseLineStatus;

	private int linkCount;
	private short linkStart[];
	private short linkEnd[];
	private byte linkRoute[];
	private byte linkDistance[];
	private byte linkTime[];

	public static TransitData getInstance() {
		if (null == instance) {
			instance = new TransitData();
		}
		return instance;
	}

	/**
	 * Loading happens once, on first access; an exception stops any later loaders, so their arrays
	 * may stay null.
	 */
	private TransitData() {
		try {
			loadStations();
			loadRoutes();
			loadLinks();
			loadJumpTable();
		} catch (Exception e) {
			e.toString();
			e.printStackTrace();
		}
	}

	public static int searchStations(String query, int jumpIndex, String keys[], short values[]) {
		return TransitData.getInstance().collectMatches(query, jumpIndex, keys, values);
	}

	public static int getDefaultStation() {
		return TransitData.getInstance().defaultStation;
	}

	public static int getStationCount() {
		return TransitData.getInstance().stationCount;
	}

	public static String getStationLabel(int stationIndex) {
		final TransitData instance = TransitData.getInstance();
		return instance.readStringAt(instance.stationOffsets[stationIndex]);
	}

	public static String getStationLatitude(int stationIndex) {
		return TransitData.getInstance().stationLatitudes[stationIndex];
	}

	public static String getStationLongitude(int stationIndex) {
		return TransitData.getInstance().stationLongitudes[stationIndex];
	}

	public static int getStationMx(int stationIndex) {
		return TransitData.getInstance().stationMx[stationIndex];
	}

	public static int getStationMy(int stationIndex) {
		return TransitData.getInstance().stationMy[stationIndex];
	}

	public static int getConnectedRoutes(int stationId, byte routeIds[]) {
		final TransitData instance = TransitData.getInstance();
		if (null == routeIds || routeIds.length == 0) {
			return 0;
		}
		int count = 0;
		Vector v = new Vector();
		for (int x = 0; x < instance.linkCount; ++x) {
			if (instance.linkStart[x] == stationId
					|| instance.linkEnd[x] == stationId) {
				Byte rid = new Byte(instance.linkRoute[x]);
				if (!v.contains(rid)) {
					v.addElement(rid);
					++count;
				}
			}
		}
		// routeIds must hold at least as many entries as there are distinct routes at the station.
		for (int x = 0; x < v.size(); ++x) {
			routeIds[x] = ((Byte) v.elementAt(x)).byteValue();
		}
		return count;
	}

	public static int getLinks(int stationId, DataRecord entries[]) {
		final TransitData instance = TransitData.getInstance();
		if (null == entries || entries.length == 0) {
			return 0;
		}
		int count = 0;
		for (int x = 0; x < instance.linkCount; ++x) {
			// Links with a non-positive value in the distance slot are left out of the result.
			if ((instance.linkStart[x] == stationId && instance.linkDistance[x] > 0)
					|| (instance.linkEnd[x] == stationId && instance.linkDistance[x] > 0)) {
				// The caller must supply entries that are already allocated and enough of them for
				// every matching link; no bounds check is made.
				DataRecord dr = entries[count];
				dr.id = instance.linkStart[x] == stationId
					? instance.linkEnd[x]
					: instance.linkStart[x];
				dr.type = instance.linkRoute[x];
				entries[count].level = instance.linkDistance[x];
				entries[count++].flags = instance.linkTime[x];
			}
		}
		return count;
	}

	public static int getJumpIndex(String query) {
		final TransitData instance = TransitData.getInstance();
		if (null == query || query.length() == 0) return -1;
		int jumpIndex = query.charAt(0);
		jumpIndex -= (int) ('A');
		// Only 'A' to 'Z' have an entry in the 26-entry table.
		if (jumpIndex < 0 || jumpIndex >= instance.jumpTable.length) return -1;
		return instance.jumpTable[jumpIndex];
	}

	public static int getRouteCount() {
		return TransitData.getInstance().routeCount;
	}

	public static String getRouteLabel(int index) {
		final TransitData instance = TransitData.getInstance();
		return instance.readStringAt(instance.routeOffsets[index]);
	}

	public static String getRouteQuery(int index) {
		return TransitData.getInstance().routeQueries[index];
	}

	public static boolean isRouteReal(int index) {
		return TransitData.getInstance().routeReal[index];
	}

	public static int getRouteFg(int index) {
		return TransitData.getInstance().routeFg[index];
	}

	public static int getRouteBg(int index) {
		return TransitData.getInstance().routeBg[index];
	}

	public static boolean isRouteDarkFont(int index) {
		return TransitData.getInstance().routeDarkFont[index];
	}

	public static boolean isRouteUseLineStatus(int index) {
		return TransitData.getInstance().routeUseLineStatus[index];
	}

	private int collectMatches(String query, int jumpIndex, String matches[], short indices[]) {
		if (null == query || query.length() == 0
				|| null == matches || matches.length == 0
				|| null == indices || indices.length == 0
				|| matches.length != indices.length
				|| jumpIndex < 0) {
			return 0;
		}
		// The string table is loaded on first use and kept in memory; a failed read inside
		// readStringAt drops it so the next call loads it again.
		ByteArrayDataInput dins = getStringStream();
		if (null == dins) return 0;
		query = query.toUpperCase();
		int matchCount = 0;
		try {
			dins.rewindTo(0);
			dins.skipBytes(jumpIndex);
			// The jump index is a byte offset into the string table where the names for the
			// query's first letter begin.
			String s = readStringAt(jumpIndex);
			String sUC = s.toUpperCase();
			// Entries under one initial letter are stored together, so the scan stops at the first
			// string whose first character differs from the query's, at the end of the table, or
			// when the output arrays are full.
			while (matchCount < matches.length
					&& null != s && s.charAt(0) == query.charAt(0)) {
				if (sUC.startsWith(query)) {
					matches[matchCount] = s;
					// readStringAt records the id of the entry it just read, so this is the id of
					// the matched string.
					indices[matchCount] = (short) lastStringId;
					++matchCount;
				}
				// Each string table entry is a 2-byte id, a 1-byte length and that many bytes, so
				// a string of length 5 means the next entry starts 8 bytes further on.
				jumpIndex += (s.length() + 3);
				// Past the last entry this is null, which ends the scan.
				s = readStringAt(jumpIndex);
				sUC = null != s ? s.toUpperCase() : null;
			}
		} catch (Exception e) {
			return 0;
		}
		System.gc();
		return matchCount;
	}

	private ByteArrayDataInput loadStringTable() {
		InputStream ins = getClass().getResourceAsStream("/strings.dat");
		if (null == ins) return null;
		final DataInputStream dataIns = new DataInputStream(ins);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte buffer[] = new byte[8192];
		int read = 0;
		try {
			while (-1 != (read = dataIns.read(buffer))) {
				baos.write(buffer, 0, read);
			}
		} catch (Exception e) {
			return null;
		}
		ByteArrayDataInput dataOut = new ByteArrayDataInput(baos.toByteArray());
		return dataOut;
	}

	private ByteArrayDataInput getStringStream() {
		if (null == dataStream) dataStream = loadStringTable();
		return dataStream;
	}

	private String readStringAt(int index) {
		String s = null;
		ByteArrayDataInput dins = getStringStream();
		if (null == dins) return null;
		try {
			dins.rewindTo(0);
			dins.skipBytes(index);
			// The id is stored even when the entry turns out empty, so lastStringId always
			// reflects the most recent read.
			lastStringId = dins.readShort();
			int length = dins.readByte();
			// A zero length yields null, as past the end of the table; collectMatches ends its
			// scan there.
			if (length == 0) {
				return null;
			}
			byte[] data = new byte[length];
			for (int x = 0; x < length; ++x) {
				data[x] = dins.readByte();
			}
			s = new String(data);
		} catch (Exception e) {
			if (null != dataStream) {
				try {
					dataStream.close();
				} catch (Exception e2) {
					//no-op
				} finally {
					dataStream = null;
				}
			}
			return null;
		}
		return s;
	}

	private static String readString(final DataInputStream dins)
	throws IOException {
		final StringBuffer sb = new StringBuffer();
		// The length is a signed byte, so a string longer than 127 bytes reads as a negative
		// length and comes back empty.
		final int length = dins.readByte();
		for (int x = 0; x < length; ++x) {
			sb.append((char) dins.readByte());
		}
		return sb.toString();
	}

	private void loadStations() {
		DataInputStream ins = new DataInputStream(ResourceReader.openResource("/stations.dat"));
		try {
			//read number of stations
			stationCount = ins.readShort();
			//initialise members
			stationLatitudes = new String[stationCount];
			stationLongitudes = new String[stationCount];
			stationMx = new short[stationCount];
			stationMy = new short[stationCount];
			stationOffsets = new short[stationCount];
			//read the data
			for (int x = 0; x < stationCount; ++x) {
				short id = ins.readShort();
				// Records are stored by their own id rather than by read order, so every id must
				// be below the station count.
				stationLatitudes[id] = readString(ins);
				stationLongitudes[id] = readString(ins);
				stationMx[id] = ins.readShort();
				stationMy[id] = ins.readShort();
				stationOffsets[id] = ins.readShort();
				boolean def = ins.readBoolean();
				// When several stations are flagged as default, the last one read wins.
				if (def) defaultStation = id;
			}
		} catch (EOFException e) {
		} catch (IOException e) {
		} finally {
			try {
				ins.close();
			} catch (Exception e) {
			}
		}
	}

	private void loadRoutes() {
		DataInputStream ins = new DataInputStream(ResourceReader.openResource("/routes.dat"));
		try {
			//read number of routes
			routeCount = ins.readShort();
			//initialise members
			routeQueries = new String[routeCount];
			routeFg = new int[routeCount];
			routeBg = new int[routeCount];
			routeOffsets = new short[routeCount];
			routeReal = new boolean[routeCount];
			routeDarkFont = new boolean[routeCount];
			routeUseLineStatus = new boolean[routeCount];
			//read the data
			for (int x = 0; x < routeCount; ++x) {
				short id = ins.readShort();
				routeQueries[id] = readString(ins);
				routeBg[id] = ins.readInt();
				routeFg[id] = ins.readInt();
				routeOffsets[id] = ins.readShort();
				routeReal[id] = ins.readBoolean();
				routeDarkFont[id] = ins.readBoolean();
				routeUseLineStatus[id] = ins.readBoolean();
			}
		} catch (EOFException e) {
		} catch (IOException e) {
		} finally {
			try {
				ins.close();
			} catch (Exception e) {
			}
		}
	}

	private void loadLinks() {
		DataInputStream ins = new DataInputStream(ResourceReader.openResource("/links.dat"));
		try {
			//read number of links
			linkCount = ins.readShort();
			//initialise members
			linkStart = new short[linkCount];
			linkEnd = new short[linkCount];
			linkRoute = new byte[linkCount];
			linkDistance = new byte[linkCount];
			linkTime = new byte[linkCount];
			//read the data
			for (int x = 0; x < linkCount; ++x) {
				linkStart[x] = ins.readShort();
				linkEnd[x] = ins.readShort();
				// Route ids are stored as two bytes but kept as a byte, so only ids that fit in a
				// signed byte survive intact.
				linkRoute[x] = (byte) ins.readShort();
				linkDistance[x] = ins.readByte();
				linkTime[x] = ins.readByte();
				// The distance byte is read to advance the stream and then replaced by the time,
				// so distance and time hold the same value after loading.
				linkDistance[x] = linkTime[x];
			}
		} catch (EOFException e) {
		} catch (IOException e) {
		} finally {
			try {
				ins.close();
			} catch (Exception e) {
			}
		}
	}

	private void loadJumpTable() {
		int x = 0;
		DataInputStream ins = new DataInputStream(ResourceReader.openResource("/jump.dat"));
		try {
			//read the data
			jumpTable = new short[26];
			for (x = 0; x < 26; ++x) {
				jumpTable[x] = ins.readShort();
			}
		} catch (EOFException e) {
		} catch (IOException e) {
		} finally {
			try {
				ins.close();
			} catch (Exception e) {
			}
		}
	}
}
