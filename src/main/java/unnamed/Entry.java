package unnamed;

/**
 * One entry of an advert's view log: when it was shown and a short kind (the callers pass the
 * time zone offset in minutes). Stored as a long and a short, 10 bytes.
 */
final class Entry {
    long timestamp;
    short kind;

    Entry(long timestamp, short kind) {
        this.timestamp = timestamp;
        this.kind = kind;
    }
}
