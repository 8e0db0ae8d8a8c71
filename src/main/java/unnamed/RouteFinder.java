/*
 * Plans a route between two stations with a queue-driven search over TransitData links that adds a
 * cost for changing lines. findRoute resets the shared state (visited keys, queue, per-station
 * costs and the parent table in graph) and seeds the queue with each route at the start station.
 * It then polls keys and calls relax, which queues neighbours and records each one's parent. Keys
 * pack a route index in the upper 16 bits and a station id in the lower 16. Afterwards parent
 * links are followed back from the destination on each of its routes, and the path with the fewest
 * changes is returned.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class RouteFinder
{
    private static RouteFinder instance = null;
    private Vector visited;
    private PriorityQueue queue;
    private int[] costs;
    private IdTable graph;
    private DataRecord[] nodes;

    /**
     * Builds a new RouteFinder on every call and also stores it in instance.
     */
    public static RouteFinder create() {
        instance = new RouteFinder();
        return (instance);
    }

    private RouteFinder() {
        super();	
	}
    /**
     * Stores cost as the station's best known cost and queues the packed key (index << 16) + id
     * with that cost; route 3 at station 12 gives key 196620.
     */
    private void enqueue(short id, byte index, int cost) {
        costs[id] = cost;
        Integer key = new Integer((index << 16) + id);
        if (null == queue.items) {
            queue.items = new Vector();
        }
        queue.items.addElement(new EntryRecord(queue, cost, key));
    }
    /** @param start identifier of start station 
     * @param end identifier of destination station
     * @return the route with the fewest line changes, or null if none was found
     */
	public final Stack findRoute(short start, short end) {
        short v;
        byte l;
        int priority;
		// One finder can be reused, so each call first clears the visited list, queue items and
		// parent table left by the previous search.
		if (null == visited) {
			visited = new Vector();
		}
        visited.removeAllElements();
        if (null == queue) {
            queue = new PriorityQueue();
        }
        if (null != queue.items) {
            queue.items.removeAllElements();
        }
        if (null == graph) {
            graph = new IdTable();
        }
        if (null != graph.table) {
            graph.table.clear();
        }
        // Every station starts at 0x7FFF, meaning not yet reached; relax only queues a neighbour
        // whose new cost is at or below the stored one.
        costs = new int[TransitData.getStationCount()];
        for (int i = 0; i < TransitData.getStationCount(); i++) {
            costs[i] = 0x7FFF;
        }
        byte[] startRoutes = new byte[8];
        int startRouteCount = TransitData.getConnectedRoutes(start, startRoutes);
        // Each route serving the start station becomes its own zero-cost entry, so the search
        // begins on all of them.
        for (int i = 0; i < startRouteCount; i++) {
            enqueue(start, startRoutes[i], 0);
        }
        byte[] endRoutes = new byte[8];
        int endRouteCount = TransitData.getConnectedRoutes(end, endRoutes);
        // remaining is one per route at the destination; the loop stops once every one has been
        // taken or the queue is empty. With no routes at the end it starts at zero, and the loop
        // stops after the first poll.
        int remaining = endRouteCount;
        PositionKey found = null;
        Object item = null;
        while (null != (item = queue.poll())) {
            // Unpacks the key: the low 16 bits give the station, the high bits the route index.
            priority = ((Integer) item).intValue();
            v = (short) priority;
            l = (byte) (priority >> 16);
            // A destination entry queued twice is counted once, when first taken.
            if (v == end && !visited.contains(item)) {
                remaining--;
            }
            if (0 == remaining) {
                break;
            }
            visited.addElement(new Integer(priority));
            relax(v, l);
        }
        // An empty parent table means relax never reached any neighbour, so there is no route.
        if (null == graph || 0 == (null == graph.table ? 0 : graph.table.size())) {
            return (null);
        }
        Stack[] result = new Stack[endRouteCount];
        for (int i = 0; i < endRouteCount; i++) {
            // Each PositionKey's offset is its parent's packed key; the walk stops at the entry
            // whose parent station is the start. That entry is pushed last, so it is on top and
            // elementAt(0) is the destination.
            found = graph.findById((endRoutes[i] << 16) + end);
            if (null != found) {
                result[i] = new Stack();
                while ((found.offset & 0xFFFF) != start) {
                    result[i].push(found);
                    found = graph.findById(found.offset);
                }
                result[i].push(found);
                System.gc();
            }
        }
        // A missing path scores 99 in countChanges, so a null result[0] gives way to any found
        // path; scores 99, 2 and 1 leave finalResult at 2.
        int finalResult = 0;
        for (int i = 0; i < result.length; i++) {
            if (null != result[i] && countChanges(result[finalResult]) > countChanges(result[i])) {
                finalResult = i;
            }
        }
		return (result[finalResult]);
    }

    /**
     * Counts neighbouring entries whose rows differ, i.e. line changes; rows 4, 4, 7, 2 give 2.
     */
    private static int countChanges(Stack path) {
        int count = 0;
        PositionKey before = null;
        PositionKey current = null;
        if (path != null) {
            for (int i = 0; i < path.size(); i++) {
                current = (PositionKey) path.elementAt(i);
                if (null != before && before.row != current.row) {
                    count++;
                }
                before = current;
            }
        }
        else {
            count = 99;
        }
        return (count);
    }
    /**
     * @param parentId
     * @param parentRow
     */
    private void relax(short parentId, byte parentRow) {
        // The 20-record buffer is made once and refilled by getLinks on each call, which returns
        // how many records it filled.
        if (null == nodes) {
            nodes = new DataRecord[20];
            for (int i = 0; i < nodes.length; i++) {
                nodes[i] = new DataRecord();
            }
        }
        final int count = TransitData.getLinks(parentId, nodes);
        if (0 == count) {
            return;
        }
        PositionKey entry = null;
        for (int i = 0; i < count; i++) {
            final DataRecord r = nodes[i];
            // Packed the same way as queue keys so it can be matched against the visited list.
            final int index = ((r.type << 16) + r.id); 
            boolean flag = false;
            for (int j = 0; j < visited.size(); j++) {
                int k = ((Integer) visited.elementAt(j)).intValue();
                if (k == index) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                // Parent cost plus link level, plus 5 when the parent's row differs from this
                // line: cost 3, level 2 and a change give 10. costs is indexed by station only, so
                // every route at a station shares one best cost.
                int cost = costs[parentId] + r.level;
                entry = graph.findById((parentRow << 16) + parentId);
                // changing line costs extra
                if (null != entry && entry.row != r.type) {
                    cost += 5;
                }
                // Equal costs are accepted too, so a station may be queued twice; Hashtable.put
                // replaces any earlier parent stored under the same hashCode.
                if (cost <= costs[r.id]) {
                    enqueue(r.id, r.type, cost);
                    PositionKey key = new PositionKey(r.id, (parentRow << 16) + parentId, r.type, r.flags);
                    if (null == graph.table) {
                        graph.table = new Hashtable();
                    }
                    graph.table.put(new Integer(key.hashCode()), key);
                }
            }
        }
    }
    /**
	 * @param identifier
	 * @return
	 */
	public static String stationName(short identifier) {
		return (TransitData.getStationLabel(identifier));
	}
	/**
     * @param index
     * @return
     */
    public static String lineName(byte index) {
        return (TransitData.getRouteLabel(index));
    }
    /**
	 * @param given
	 * @param ids
	 * @param names
	 * @return
	 */
	public static int findMatch(String given, String[] ids, short[] names) {
		// Returns 0 for null or empty input, empty or unequal arrays, or when the trimmed
		// upper-case text has no jump index.
		if (null == given || 0 == given.length() || null == ids || 0 == ids.length || null == names || 0 == names.length || ids.length != names.length) {
	        return (0);
	    }
	    int index;
	    given = given.trim().toUpperCase();
	    if (-1 == (index = TransitData.getJumpIndex(given))) {
	    	return (0);
	    }
	    return (TransitData.searchStations(given, index, ids, names));
	}
}
