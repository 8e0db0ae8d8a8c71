package unnamed;

/**
 * Pairs a channel id with its message. The queue argument is not stored.
 */
final class EntryRecord {

    int code;

    Object payload;

    public EntryRecord(PriorityQueue arg0, int channelId, Object message) {
        this.code = channelId;
        this.payload = message;
    }
}
