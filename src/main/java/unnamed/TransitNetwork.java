/*
 * Loads a transit network from bundled binary resources into a lazily created singleton and
 * answers route, station, line and time-zone queries over it. The constructor reads every resource
 * once, each loader filling only its own fields and storing records at the id carried in each
 * record. Route finding runs a cost-ordered search over nodes: each node's adjacency list holds
 * link ids, and each link joins two nodes, names a route (or -1) and carries a cost. Station names
 * live in a separate string table that is pulled into memory on first use, and name search uses a
 * 36-entry jump index to start its scan at the pattern's leading character.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class TransitNetwork {

    /**
     * Record count from stations.dat; the stations array is sized by it, but entries are stored at
     * each record's own id.
     */
    private int stationCount;

    /**
     * Indexed by station id; each entry's glyphIndices lists the node ids belonging to that
     * station, and its leading field is used as a string-table offset for the name.
     */
    private StyleDef[] stations = null;
    /**
     * Holds 36 string-table offsets; a value of -1 makes searchStations report no matches for that
     * leading character.
     */
    private short[] jumpIndex;

    /**
     * Record count from lines.dat, which sizes the lines array.
     */
    private int lineCount;
    /**
     * Indexed by line id as stored in each record; route codes are used as indexes into this
     * array.
     */
    private Line[] lines = null;

    /**
     * Record count from link.dat, which sizes all four link arrays.
     */
    private int linkCount;

    private int routeCount;
    /**
     * Indexed by route id; relaxEdges tests each route's count against the line mask and its
     * enabled flag for one-way travel, and code is used as a line id.
     */
    private Status[] routes = null;

    /**
     * Entire strings.dat held in memory; it is built on first access and set back to null after a
     * read error, so the next access rebuilds it.
     */
    private ByteArrayDataInput stringTable;

    /**
     * Side result of readStringAt: the short stored before the most recently read string, which
     * scanStringTable picks up right after each read as the matching id.
     */
    private int lastStringValue;

    /**
     * Node id to station id.
     */
    private short[] nodeStation = null;

    /**
     * Node id to route index, narrowed to a byte when loaded.
     */
    private byte[] nodeRoute = null;

    /**
     * Start position of each node's run of entries in edgeTargets; together with nodeEdgeCount
     * this forms a packed adjacency list.
     */
    private short[] nodeEdgeStart = null;

    private byte[] nodeEdgeCount = null;

    /**
     * Holds link ids, not node ids; relaxEdges uses each entry to index the link arrays.
     */
    private short[] edgeTargets = null;

    /**
     * The four link arrays are parallel and indexed by link id; a linkRoute of -1 marks a link
     * with no route, which is costed as a walking or transfer step.
     */
    private short[] linkFrom = null;

    private short[] linkTo = null;

    private short[] linkRoute = null;

    private short[] linkCost = null;

    /**
     * Time-zone records in file order; getTimeZone finds one by linear search on its priority
     * field.
     */
    public AdvertSlot[] timeZones = null;

    private static TransitNetwork instance;

    /**
     * Id of the last station record flagged default, or 0 if none is flagged; getStationName falls
     * back to it for out-of-range indexes.
     */
    private int defaultStation;

    /**
     * Path produced by the latest findRoute call, or null when that call reached no destination
     * node.
     */
    private QueueNode[] lastPath = null;

    /**
     * Value of the last time-zone record flagged default, or 0 if none.
     */
    private int defaultTimeZone;

    /**
     * None of the loaders reads another loader's fields, so their order carries no data between
     * them; a loader that fails partway leaves its arrays partly filled with null or zero slots.
     */
    private TransitNetwork() {
        loadTimeZones();
        loadLines();
        loadRoutes();
        loadJumpIndex();
        loadStations();
        loadNodes();
        loadLinks();
    }

    /**
     * Not synchronized; the first call builds the whole network and so reads every resource file.
     */
    public static TransitNetwork getInstance() {
        if (instance == null) {
            instance = new TransitNetwork();
        }

        return instance;
    }

    public final Line getLine(int id) {
        return lines[id];
    }

    /**
     * No range check: node must be a valid node id or the array access throws.
     */
    public static short getNodeStation(short node) {
        return getInstance().nodeStation[node];
    }

    /**
     * Widens the stored byte back to a short; it is a route index, not a route code.
     */
    public static short getNodeRoute(short node) {
        return (short) getInstance().nodeRoute[node];
    }

    /**
     * Returns the route's code, which the rest of this class uses as a line id.
     */
    public final short getNodeRouteId(short node) {
        return getInstance().routes[nodeRoute[node]].code;
    }

    public static int getLinkCost(short id) {
        return getInstance().linkCost[id];
    }

    /**
     * Record layout: length-prefixed name, short value, boolean real flag, boolean default flag.
     * Any exception stops the loop and leaves the remaining slots null.
     */
    private void loadTimeZones() {
        DataInputStream in = ResourceUtil.openResource("/timezones.dat");

        try {
            int n = in.readShort();
            timeZones = new AdvertSlot[n];

            for (int i = 0; i < n; i++) {
                String name = readLengthPrefixedString(in);
                (new StringBuffer()).append("\tname=").append(name).append(" i=").append(i).toString();
                short value = in.readShort();
                (new StringBuffer()).append("\tvalue=").append(value).toString();
                boolean isReal = in.readBoolean();
                (new StringBuffer()).append("\tisReal=").append(isReal).toString();
                boolean isDefault = in.readBoolean();
                (new StringBuffer()).append("\tisDefault=").append(isDefault).toString();
                AdvertSlot tz = new AdvertSlot(name, value, isReal, isDefault);
                timeZones[i] = tz;
                if (isDefault) {
                    defaultTimeZone = value;
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }

        }

    }

    /**
     * Record layout: short id, length-prefixed latitude and longitude, short map x and y, six
     * booleans, a short, then a byte count followed by that many short node ids. The stream is
     * closed in the finally block whether or not reading succeeds.
     */
    private void loadStations() {
        DataInputStream in = ResourceUtil.openResource("/stations.dat");

        try {
            stationCount = in.readShort();
            (new StringBuffer()).append("n=").append(stationCount).toString();
            stations = new StyleDef[stationCount];

            for (int i = 0; i < stationCount; ++i) {
                short id = in.readShort();
                (new StringBuffer()).append("\tid=").append(id).append(" i=").append(i).toString();
                String lat = readLengthPrefixedString(in);
                (new StringBuffer()).append("\tlat=").append(lat).toString();
                String lon = readLengthPrefixedString(in);
                (new StringBuffer()).append("\tlon=").append(lon).toString();
                short mx = in.readShort();
                (new StringBuffer()).append("\tmx=").append(mx).toString();
                short my = in.readShort();
                (new StringBuffer()).append("\tmy=").append(my).toString();
                boolean isDefault = in.readBoolean();
                (new StringBuffer()).append("\tIsDefault").append(isDefault).toString();
                boolean isToilet = in.readBoolean();
                (new StringBuffer()).append("\tToilet=").append(isToilet).toString();
                boolean isDisabilityUse = in.readBoolean();
                (new StringBuffer()).append("\tDisility=").append(isDisabilityUse).toString();
                boolean isCarpark = in.readBoolean();
                (new StringBuffer()).append("\tCarpark=").append(isCarpark).toString();
                boolean isBikeStorage = in.readBoolean();
                (new StringBuffer()).append("\tBikestorage=").append(isBikeStorage).toString();
                boolean isMallStation = in.readBoolean();
                (new StringBuffer()).append("\tMLocation=").append(isMallStation).toString();
                short link = in.readShort();
                (new StringBuffer()).append("\toffset=").append(link).toString();
                byte linkIdCount = in.readByte();
                // The count is a signed byte, so a station lists at most 127 nodes; these become
                // the start nodes that findRoute seeds its queue with.
                short[] linkId = new short[linkIdCount];

                for (int j = 0; j < linkIdCount; ++j) {
                    linkId[j] = in.readShort();
                }

                if (isDefault) {
                    defaultStation = id;
                }

                StyleDef s = new StyleDef(linkId, lat, lon, mx, my, link, isToilet, isDisabilityUse, isCarpark, isBikeStorage, isMallStation);
                // Placement is by id, so ids must lie below the record count; slots that no record
                // covers stay null.
                stations[id] = s;
            }
        } catch (IOException e) {
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }

        }

    }

    /**
     * Record layout: short id, length-prefixed name, int background and foreground colours,
     * length-prefixed link file, short offset, three booleans, byte service type, then a
     * length-prefixed symbol name.
     */
    private void loadLines() {
        DataInputStream in = ResourceUtil.openResource("/lines.dat");

        try {
            lineCount = in.readShort();
            (new StringBuffer()).append("n=").append(lineCount).toString();
            lines = new Line[lineCount];

            for (int i = 0; i < lineCount; ++i) {
                short id = in.readShort();
                (new StringBuffer()).append("\tid=").append(id).append(" i=").append(i).toString();
                String linename = readLengthPrefixedString(in);
                (new StringBuffer()).append("\tLineName=").append(linename).toString();
                // OR-ing with 0xFF000000 forces a fully opaque alpha byte, so a stored 0x00FF00
                // becomes 0xFF00FF00; the same is done for the foreground.
                int background = -16777216 | in.readInt();
                (new StringBuffer()).append("\tLineBackground=").append(Integer.toHexString(background)).toString();
                int foreground = -16777216 | in.readInt();
                (new StringBuffer()).append("\tLineForeground=").append(foreground).toString();
                String linkFile = readLengthPrefixedString(in);
                (new StringBuffer()).append("\tlinkFile=").append(linkFile).toString();
                short offset = in.readShort();
                (new StringBuffer()).append("\toffset=").append(offset).toString();
                boolean darkFont = in.readBoolean();
                (new StringBuffer()).append("\tDarkFont").append(darkFont).toString();
                boolean isReal = in.readBoolean();
                (new StringBuffer()).append("\tisReal").append(darkFont).toString();
                boolean lineStatus = in.readBoolean();
                (new StringBuffer()).append("\tlineStatus").append(darkFont).toString();
                byte serviceType = in.readByte();
                (new StringBuffer()).append("\tserviceType=").append(serviceType).toString();
                String symbol = readLengthPrefixedString(in);
                (new StringBuffer()).append("\tlineSymbol=").append(symbol).toString();
                Line l = new Line(linename, background, foreground, offset, darkFont, isReal, lineStatus, serviceType, symbol);
                // Stored at the record's id, so the id must be below lineCount.
                lines[id] = l;
            }
        } catch (IOException e) {
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }

        }

    }

    /**
     * Record layout: short route id, short line id, boolean one-way flag, short time zone, short
     * offset; entries are stored at the route id.
     */
    private void loadRoutes() {
        DataInputStream in = ResourceUtil.openResource("/Routes.dat");

        try {
            routeCount = in.readShort();
            (new StringBuffer()).append("n=").append(routeCount).toString();
            routes = new Status[routeCount];

            for (int i = 0; i < routeCount; ++i) {
                short id = in.readShort();
                (new StringBuffer()).append("\trouteID=").append(id).append(" i=").append(i).toString();
                short linkId = in.readShort();
                (new StringBuffer()).append("\tlineID=").append(linkId).toString();
                boolean isOneWay = in.readBoolean();
                (new StringBuffer()).append("\tisOneWay=").append(isOneWay).toString();
                short timeZone = in.readShort();
                (new StringBuffer()).append("\ttimeZone=").append(timeZone).toString();
                short offset = in.readShort();
                (new StringBuffer()).append("\toffset=").append(offset).toString();
                Status s = new Status(id, linkId, isOneWay, offset, timeZone);
                routes[id] = s;
            }
        } catch (IOException e) {
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }

        }

    }

    /**
     * The file holds exactly 36 shorts; reading fewer leaves the rest of the index at 0.
     */
    private void loadJumpIndex() {
        DataInputStream in = ResourceUtil.openResource("/jump.dat");

        try {
            // one start offset per leading character: A-Z, then 0-9
            jumpIndex = new short[36];

            for (int i = 0; i < jumpIndex.length; ++i) {
                jumpIndex[i] = in.readShort();
                (new StringBuffer()).append("\t").append((char) ('A' + i)).append("=").append(jumpIndex[i]).toString();
            }
        } catch (IOException e) {
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }

        }

    }

    /**
     * Record layout: short link id, then from node, to node, route index and cost, all shorts.
     * Exceptions are printed and leave later links at 0.
     */
    private void loadLinks() {
        DataInputStream in = ResourceUtil.openResource("/link.dat");

        try {
            linkCount = in.readShort();
            System.out.println((new StringBuffer()).append("reading ").append(linkCount).append(" links").toString());
            linkFrom = new short[linkCount];
            linkTo = new short[linkCount];
            linkRoute = new short[linkCount];
            linkCost = new short[linkCount];

            for (int i = 0; i < linkCount; ++i) {
                short id = in.readShort();
                linkFrom[id] = in.readShort();
                linkTo[id] = in.readShort();
                linkRoute[id] = in.readShort();
                linkCost[id] = in.readShort();
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }

        }

    }

    /**
     * Two sections follow a header of node count and edge count: first one record per node (id,
     * station, route read as a short and narrowed to a byte), then, for nodes 0 to n-1 in order, a
     * byte count followed by that many link ids.
     */
    private void loadNodes() {
        DataInputStream in = ResourceUtil.openResource("/node.dat");

        try {
            short nodeCount = in.readShort();
            short edgeCount = in.readShort();
            System.out.println((new StringBuffer()).append("reading ").append(nodeCount).append(" nodes").toString());
            nodeStation = new short[nodeCount];
            nodeRoute = new byte[nodeCount];
            nodeEdgeStart = new short[nodeCount];
            nodeEdgeCount = new byte[nodeCount];
            edgeTargets = new short[edgeCount];

            int i;
            short nid;
            for (i = 0; i < nodeCount; ++i) {
                nid = in.readShort();
                nodeStation[nid] = in.readShort();
                nodeRoute[nid] = (byte) in.readShort();
            }

            // nid is reused as the running write position in edgeTargets. For counts 2 and 1, node
            // 0 gets start 0 and node 1 gets start 2, ending with nid 3.
            nid = 0;

            for (i = 0; i < nodeCount; ++i) {
                nodeEdgeStart[i] = nid;
                nodeEdgeCount[i] = in.readByte();

                // The total of all counts must not exceed the edge count from the header or the
                // write runs past edgeTargets.
                for (int j = 0; j < nodeEdgeCount[i]; ++j) {
                    edgeTargets[nid++] = in.readShort();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }

        }

    }

    // Inserts into the queue, keeping it sorted by ascending cost.
    private static void insertByCost(Vector v, QueueNode qn) {
        // Equal costs at the front of a one-element queue go after it, while in the binary search
        // an equal middle cost inserts before that element. For costs [2,5,9] and a new cost of 7:
        // idx 1 has cost 5, so first becomes 1; last minus first is then 1, and the insert at 2
        // gives [2,5,7,9].
        int size = v.size();
        if (size == 0) {
            v.addElement(qn);
        } else if (size == 1) {
            int frontcost = ((QueueNode) v.firstElement()).cost;
            v.insertElementAt(qn, qn.cost < frontcost ? 0 : 1);
        } else {
            int last = size - 1;
            int first = 0;
            int frontcost = ((QueueNode) v.elementAt(0)).cost;
            int backcost = ((QueueNode) v.elementAt(last)).cost;
            if (qn.cost < frontcost) {
                v.insertElementAt(qn, 0);
            } else if (qn.cost > backcost) {
                v.insertElementAt(qn, size);
            } else {
                while (last - first != 1) {
                    int idx = (last + first) / 2;
                    int midcost = ((QueueNode) v.elementAt(idx)).cost;
                    if (qn.cost == midcost) {
                        v.insertElementAt(qn, idx);
                        return;
                    }

                    if (qn.cost > midcost) {
                        first = idx;
                    } else {
                        last = idx;
                    }
                }

                v.insertElementAt(qn, last);
            }
        }
    }

    /**
     * Expands one dequeued node. For each of its links it finds the far end, applies the line mask
     * and the direction rule, then either enqueues an unseen neighbour or re-queues a known one
     * when the new cost is lower. A node already taken off the queue stays in the hashtable and is
     * put back if a cheaper cost turns up.
     */
    private void relaxEdges(Hashtable h, Vector v, QueueNode qn, boolean isMMTransitOrTaxiAltOn, int flag_line) {
        short nid = qn.key;

        for (int eposI = 0; eposI < nodeEdgeCount[nid]; ++eposI) {
            short epos = edgeTargets[nodeEdgeStart[nid] + eposI];
            // A link is stored once for both directions; if this node is the from end the
            // neighbour is the to end, otherwise the reverse.
            short nid_to = linkFrom[epos] == qn.key ? linkTo[epos] : linkFrom[epos];
            short routeIndex = linkRoute[epos];
            Status route = routeIndex != -1 ? routes[routeIndex] : null;
            boolean traverseForward = linkFrom[epos] == qn.key;
            boolean lineSelection = true;
            // flag_line is a bit mask of allowed routes: a route sharing no bit with it is
            // skipped, while links without a route always pass.
            if (route != null && (flag_line & route.count) == 0) {
                lineSelection = false;
            }

            // one-way routes may only be followed forwards
            if (lineSelection && (traverseForward || route == null || !route.enabled)) {
                // With qn.cost 10, a routeless link gives 16 when the flag is on and 10009 when it
                // is off, which makes it a last resort without forbidding it.
                int alt_cost = qn.cost;
                if (routeIndex == -1) {
                    alt_cost += isMMTransitOrTaxiAltOn ? 6 : 9999;
                } else {
                    alt_cost += linkCost[epos];
                }

                // The hashtable maps node id to its QueueNode, so each node has at most one entry
                // in the queue at a time.
                Integer i = new Integer(nid_to);
                QueueNode neighbour = (QueueNode) h.get(i);
                if (neighbour == null) {
                    neighbour = new QueueNode(nid_to);
                    neighbour.setParent(qn, epos, alt_cost);
                    insertByCost(v, neighbour);
                    h.put(i, neighbour);
                } else if (alt_cost < neighbour.cost) {
                    // The node must leave the queue before its cost changes, because insertByCost
                    // relies on the queue already being in order.
                    v.removeElement(neighbour);
                    neighbour.setParent(qn, epos, alt_cost);
                    insertByCost(v, neighbour);
                }
            }
        }

    }

    /**
     * Walks the parent chain twice: once to count it, once to fill the array from the back. For a
     * chain C to B to A, where A has no parent, size is 3 and the result is [A, B, C], start
     * first.
     */
    private static QueueNode[] toPathArray(QueueNode qn) {
        int size = 0;

        QueueNode qnPtr;
        for (qnPtr = qn; qnPtr != null; ++size) {
            qnPtr = qnPtr.parent;
        }

        QueueNode[] qna = new QueueNode[size];

        for (qnPtr = qn; qnPtr != null; qnPtr = qnPtr.parent) {
            qna[--size] = qnPtr;
        }

        return qna;
    }

    /**
     * Seeds the queue with every node of the start station, then repeatedly takes the cheapest
     * node and stops at the first one whose station is the destination. It returns the path to
     * that node, or null if the queue empties first. The destination range check lies inside the
     * try, so a bad destination surfaces as the generic route exception rather than its own
     * message.
     */
    public final QueueNode[] findRoute(int from, int to, boolean isMMTransitOrTaxiAltOn, int flag_line) {
        Vector v = new Vector();
        Hashtable h = new Hashtable();
        if (from > -1 && from < stations.length) {
            StyleDef s = stations[from];

            for (int i = 0; i < s.glyphIndices.length; ++i) {
                short startNode = s.glyphIndices[i];
                QueueNode qn = new QueueNode(startNode);
                qn.clearLinks();
                insertByCost(v, qn);
                h.put(new Integer(qn.key), qn);
            }

            try {
                if (to <= -1 || to >= stations.length) {
                    throw new IllegalStateException("Unable to find end station '");
                }

                int endId = -1;

                QueueNode current = null;
                boolean found;
                // The update clause runs relaxEdges on the node just taken, so a node is expanded
                // only when it did not end the search.
                for (found = true; v.size() != 0; relaxEdges(h, v, current, isMMTransitOrTaxiAltOn, flag_line)) {
                    current = (QueueNode) v.firstElement();
                    v.removeElementAt(0);
                    if (nodeStation[current.key] == to) {
                        endId = current.key;
                        break;
                    }
                }

                // found keeps its initial true only when the loop broke on a destination node; an
                // emptied queue leaves endId at -1.
                if (endId == -1) {
                    found = false;
                }

                this.lastPath = found ? toPathArray(current) : null;
                return this.lastPath;
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalStateException("Unable to find a route");
            }
        } else {
            throw new IllegalStateException("Unable to find start station '");
        }
    }

    /**
     * Copies the whole resource into memory in 8 KB chunks. Any read error returns null, and
     * getStringTable then retries on its next call because the field stays null.
     */
    private static ByteArrayDataInput loadStringTable() {
        DataInputStream in = ResourceUtil.openResource("/strings.dat");

        DataInputStream convertstream = new DataInputStream(in);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read = 0;

        try {
            while (-1 != (read = convertstream.read(buffer))) {
                bout.write(buffer, 0, read);
            }
        } catch (Exception e) {
            return null;
        }

        return new ByteArrayDataInput(bout.toByteArray());
    }

    /**
     * Every string lookup shares this one reader, so each read repositions it from the start.
     */
    private ByteArrayDataInput getStringTable() {
        if (stringTable == null) {
            stringTable = loadStringTable();
        }

        return stringTable;
    }

    // Record layout: short value, byte length, then the string bytes.
    private String readStringAt(int offset) {
        ByteArrayDataInput in = getStringTable();
        if (null == in) {
            return null;
        } else {
            Object result = null;

            try {
                // The reader is shared, so each read seeks from offset 0 rather than relying on
                // where the last read stopped.
                in.rewindTo(0);
                in.skipBytes(offset);
                lastStringValue = in.readShort();
                byte n = in.readByte();
                if (n == 0) {
                    return null;
                } else {
                    byte[] data = new byte[n];

                    for (int i = 0; i < n; ++i) {
                        data[i] = in.readByte();
                    }

                    return new String(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (stringTable != null) {
                    try {
                        stringTable.close();
                    } catch (Exception closeError) {
                    } finally {
                        stringTable = null;
                    }
                }

                return null;
            }
        }
    }

    /**
     * A signed length byte followed by one byte per character, each byte cast straight to a char.
     */
    private static String readLengthPrefixedString(DataInputStream in) throws IOException {
        StringBuffer buf = new StringBuffer();
        byte n = in.readByte();

        for (int i = 0; i < n; ++i) {
            buf.append((char) in.readByte());
        }

        return buf.toString();
    }

    public static int getDefaultStation() {
        return (getInstance().defaultStation);
    }

    public static int getStationCount() {
        return (getInstance().stationCount);
    }

    /**
     * An out-of-range index returns the default station's name instead of throwing.
     */
    public static String getStationName(int index) {
        if (index >= 0 && index < getInstance().stations.length) {
            return (getInstance().readStringAt(getInstance().stations[index].leading));
        } else {
            int fallback = getInstance().defaultStation;
            return (getInstance().readStringAt(getInstance().stations[fallback].leading));
        }
    }

    /**
     * No range check on index here or in the other coordinate getters.
     */
    public static String getStationLat(int index) {
        return (getInstance().stations[index].fontName);
    }

    public static String getStationLon(int index) {
        return (getInstance().stations[index].fontPath);
    }

    public static int getStationMapX(int index) {
        return (getInstance().stations[index].ascent);
    }

    public static int getStationMapY(int index) {
        return (getInstance().stations[index].descent);
    }

    public static int getLineCount() {
        return (getInstance().lines.length);
    }

    public static String getLineName(int index) {
        return (getInstance().lines[index].name);
    }

    public static String getLineLinkFile(int index) {
        // Unlike the name, the link file is looked up in the string table, using the line's
        // linkFile field as the offset.
        String linkFile = getInstance().readStringAt(getInstance().lines[index].linkFile);
        return linkFile;
    }

    public static int getLineForeground(int index) {
        return (getInstance().lines[index].foreground);
    }

    public static int getLineBackground(int index) {
        return (getInstance().lines[index].background);
    }

    public static boolean isLineDarkFont(int index) {
        return (getInstance().lines[index].darkFont);
    }

    public static boolean isLineOperating(int index) {
        return (getInstance().lines[index].operating);
    }

    public static boolean isLineReal(int index) {
        return (getInstance().lines[index].isReal);
    }

    public static int countRealLinesAt(int station) {
        StyleDef s = getInstance().stations[station];
        short[] glyphIds = s.glyphIndices;
        if (glyphIds != null && glyphIds.length != 0) {
            Hashtable h = new Hashtable();

            for (int i = 0; i < glyphIds.length; ++i) {
                byte routeIndex = getInstance().nodeRoute[glyphIds[i]];
                short lineCode = getInstance().routes[routeIndex].code;
                if (getInstance().lines[lineCode].isReal) {
                    h.put(new Short(getInstance().routes[routeIndex].code), new Integer(i));
                }
            }

            return (h.size());
        } else {
            return (0);
        }
    }

    /**
     * Same selection as countRealLinesAt, returned as an array in the hashtable's key order, which
     * is not sorted.
     */
    public static short[] getRealLinesAt(int station) {
        StyleDef s = getInstance().stations[station];
        short[] glyphIds = s.glyphIndices;
        Hashtable h = new Hashtable();

        int i;
        for (i = 0; i < glyphIds.length; ++i) {
            Short lineCode = new Short(getInstance().routes[getInstance().nodeRoute[glyphIds[i]]].code);
            if (getInstance().lines[lineCode].isReal) {
                h.put(lineCode, lineCode);
            }
        }

        short[] lineCodes = new short[h.size()];

        i = 0;

        Enumeration e;
        for (e = h.keys(); e.hasMoreElements(); ++i) {
            lineCodes[i] = ((Short) e.nextElement()).shortValue();
        }

        return (lineCodes);
    }

    /**
     * Walks records forward from offset, which should be the first record for the pattern's
     * leading character. Records must be grouped by first character. That character is compared
     * unconverted against the upper-cased pattern, so a name must start with an upper-case letter
     * or digit to match. The scan stops when the arrays are full, a record starts with another
     * character or the table ends.
     */
    private int scanStringTable(String pattern, int offset, String[] returnNames, short[] returnIds) {
        if (pattern != null && pattern.length() != 0 && returnNames != null && returnNames.length != 0 && returnIds != null && returnIds.length != 0 && returnNames.length == returnIds.length && offset >= 0) {
            ByteArrayDataInput in = getStringTable();
            if (in == null) {
                return 0;
            } else {
                int matchCount = 0;
                String toMatch = pattern.toUpperCase();

                try {
                    in.rewindTo(0);
                    in.skipBytes(offset);
                    String value = this.readStringAt(offset);

                    // A null first record makes this call throw, and the catch turns that into 0.
                    String upperValue = value.toUpperCase();

                    // A record is kept when its upper-cased text starts with the pattern. For
                    // pattern "KI", "KINGS" matches, while "KEW" shares the first character so the
                    // scan goes on past it without keeping it.
                    while (matchCount < returnNames.length && value != null && value.length() > 0 && value.charAt(0) == toMatch.charAt(0)) {
                        if (upperValue.startsWith(toMatch)) {
                            returnNames[matchCount] = value;
                            // lastStringValue still belongs to the readStringAt call that produced
                            // value.
                            returnIds[matchCount] = (short) lastStringValue;
                            ++matchCount;
                        }

                        // next record: 2-byte value, 1-byte length, then the text
                        offset += value.length() + 3;
                        // past the last record this is null, which ends the scan
                        value = this.readStringAt(offset);
                        upperValue = value != null ? value.toUpperCase() : null;
                    }

                } catch (Exception e) {
                    // Any exception returns 0 even though matching entries may already be written.
                    return 0;
                }

                System.gc();
                return matchCount;
            }
        } else {
            return 0;
        }
    }

    public final int getDefaultTimeZone() {
        return defaultTimeZone;
    }

    /**
     * Returns the first entry whose priority equals zone, or null if there is none.
     */
    public final AdvertSlot getTimeZone(int zone) {
        AdvertSlot soughtTimeZone = null;

        for (int i = 0; i < timeZones.length && soughtTimeZone == null; ++i) {
            if (timeZones[i].priority == zone) {
                soughtTimeZone = timeZones[i];
            }
        }

        return soughtTimeZone;
    }

    /**
     * True as soon as any entry's enabled flag is set; false for an empty array.
     */
    public final boolean hasRealTimeZone() {
        boolean hasreal = false;

        for (int i = 0; i < timeZones.length && !hasreal; ++i) {
            hasreal = timeZones[i].enabled;
        }

        return hasreal;
    }

    /**
     * Loads "/<symbol>.png"; returns null for an out-of-range id, an empty symbol or a failed
     * image load.
     */
    public final Image getLineImage(int id) {
        Image img = null;
        if (id >= 0 && id < lines.length) {
            String symbol = lines[id].symbol;
            if (symbol != null && symbol.length() > 0) {
                try {
                    img = Image.createImage((new StringBuffer()).append("/").append(symbol).append(".png").toString());
                } catch (Exception ignored) {
                }
            }
        }

        return img;
    }

    /**
     * Trims and upper-cases the pattern, then maps its first character to a jump slot: 'A' to 'Z'
     * give 0 to 25 and '0' to '9' give 26 to 35. "kew" maps to slot 10 and "3rd" to slot 29. Any
     * other leading character, or a pattern that is empty after trimming, returns 0.
     */
    public static int searchStations(String pattern, String[] returnStationNames, short[] returnStationIds) {
        if (null != pattern && 0 != pattern.length() && null != returnStationNames && 0 != returnStationNames.length && null != returnStationIds && 0 != returnStationIds.length && returnStationNames.length == returnStationIds.length) {
            String toMatch = pattern.trim().toUpperCase();
            int jumpCode = -1;
            TransitNetwork tn = getInstance();
            if (toMatch != null && toMatch.length() != 0) {
                char chr = toMatch.charAt(0);
                if (chr >= 'A' && chr <= 'Z') {
                    jumpCode = chr - 65;
                } else if (chr >= '0' && chr <= '9') {
                    jumpCode = chr - 48 + 26;
                }
            }

            // The slot's offset is where scanning starts; -1 means the index holds no names for
            // that character.
            short startRecord = jumpCode > -1 ? tn.jumpIndex[jumpCode] : -1;
            if (-1 == startRecord) {
                return 0;
            }

            return getInstance().scanStringTable(toMatch, startRecord, returnStationNames, returnStationIds);
        } else {
            return 0;
        }
    }
}
