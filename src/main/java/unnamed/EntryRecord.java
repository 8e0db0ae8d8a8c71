package unnamed;

/**
 * Pairs a priority with its message. The queue argument is not stored.
 */
final class EntryRecord {

    int code;

    Object payload;

    public EntryRecord(PriorityQueue queue, int priority, Object message) {
        this.code = priority;
        this.payload = message;
    }
}
