/*
 * Summarises a QueueNode path by its route segments, using TransitNetwork lookups. Each station is
 * listed once in uniqueIds. startIndexes and groupIds get the station and route id at the first
 * node, at each node whose route differs from the previous one, and at the last node. Link costs
 * of nodes that stay on the same route add to count, and containsGroupStart tests whether a
 * station is a recorded inner boundary.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ItemGroupIndex {
	 private int count;
	 public Vector uniqueIds;
	 private Vector startIndexes;
	 private Vector groupIds;
	
	 public ItemGroupIndex(QueueNode[] nodes) {
		Hashtable routeIds = new Hashtable();
		Hashtable stationIds = new Hashtable();
	     this.startIndexes = new Vector();
	     this.uniqueIds = new Vector();
	     this.groupIds = new Vector();
	
	     for(int i = 0; i < nodes.length; ++i) {
	    	 QueueNode node = nodes[i];
	    	 short routeId = TransitNetwork.getInstance().getNodeRouteId(node.key);
	    	 short station = TransitNetwork.getInstance().getNodeStation(node.key);
	         routeIds.put(new Short(routeId), new Short(routeId));
	         stationIds.put(new Short(station), new Short(station));
	         if (!this.uniqueIds.contains(new Short(station))) {
	             this.uniqueIds.addElement(new Short(station));
	         }
	
	         if (i == 0) {
	        	 this.startIndexes.addElement(new Short(station));
	             this.groupIds.addElement(new Short(routeId));
	         } else if (TransitNetwork.getInstance().getNodeRoute(node.key) != TransitNetwork.getInstance().getNodeRoute(nodes[i - 1].key)) {
	        	 this.startIndexes.addElement(new Short(station));
	             this.groupIds.addElement(new Short(routeId));
	         } else if (i == nodes.length - 1) {
	             this.count += TransitNetwork.getInstance().getLinkCost(node.parentIndex);
	             this.startIndexes.addElement(new Short(station));
	             this.groupIds.addElement(new Short(routeId));
	         } else {
	             this.count += TransitNetwork.getInstance().getLinkCost(node.parentIndex);
	         }
	     }
	     stationIds.size();
	     routeIds.size();
	 }
	
	 public final boolean containsGroupStart(int value) {
	     boolean result = false;
	     boolean found = false;
	
	     for(int i = 0; i < this.startIndexes.size() && !found; ++i) {
	        Short entry = (Short) this.startIndexes.elementAt(i);
	         if (entry.shortValue() == value) {
	             found = true;
	             // Only the first matching entry counts, and it must be neither first nor last;
	             // for example, entries 5,8,9 give true for 8 and false for 5 and 9.
	             if (entry.shortValue() == value && i != 0 && i != this.startIndexes.size() - 1) {
	            	 result = true;
	             }
	         }
	     }
	
	     return result;
	 }
}
