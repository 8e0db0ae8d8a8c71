package unnamed;

import java.util.Vector;

/**
 * Queue of EntryRecord items; poll removes the entry with the lowest code and returns its payload.
 */
final class PriorityQueue {

    Vector items;

    /**
     * Among equal codes the entry added first is taken. Returns null when the queue is empty.
     */
    final Object poll() {
        if (null == items || 0 == items.size()) {
            return null;
        }
        int best = 0;
        for (int i = 1; i < items.size(); i++) {
            if (((EntryRecord) items.elementAt(i)).code < ((EntryRecord) items.elementAt(best)).code) {
                best = i;
            }
        }
        EntryRecord entry = (EntryRecord) items.elementAt(best);
        items.removeElementAt(best);
        return entry.payload;
    }
}
