package unnamed;

/**
 * A station reached on a line, with the key of the entry it was reached from. Its hash code is its
 * own key: the line in the high 16 bits and the station in the low 16 bits.
 */
final class PositionKey {

    short id;

    int offset;

    byte row;

    byte flags;

    PositionKey(short id, int offset, byte row, byte flags) {
        this.id = id;
        this.offset = offset;
        this.row = row;
        this.flags = flags;
    }

    public final int hashCode() {
        return (row << 16) + id;
    }
}
