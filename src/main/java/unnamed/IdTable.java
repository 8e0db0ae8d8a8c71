package unnamed;

import java.util.Hashtable;

/**
 * Maintains a hash table used for fast lookup of PositionKey entries by ID.
 */
final class IdTable {
	/**
	 * This is the backing data structure. It stores PositionKey objects under an Integer key.
	 */
	Hashtable table;

	public IdTable() {
	}

	/**
	 * Looks up the PositionKey corresponding to the given ID. If the ID is not found,
	 * returns null.
	 */
	public final PositionKey findById(final int id) {
		// Returns null when the table was never created or is empty, as well as when the ID is
		// absent.
		PositionKey vtx = null;

		if (null != table) {
			if (0 != table.size()) {
				Integer lookupId = new Integer(id);
				vtx = (PositionKey) table.get(lookupId);
			}
		}

		return vtx;
	}
}
