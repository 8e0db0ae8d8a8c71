package unnamed;

/**
 * One link from a station: the station at its other end, its line, its cost and its time.
 */
final class DataRecord {

    short id;

    byte type;

    byte level;

    byte flags;
}
