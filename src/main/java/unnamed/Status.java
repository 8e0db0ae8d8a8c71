/*
 * Holder for a code, an enabled flag and a count, each final and set once in the constructor.
 */
package unnamed;

public final class Status {
    public final short code;
    public final boolean enabled;
    public final int count;

    public Status(short reserved, short code, boolean enabled, short padding, int count) {
        this.code = code;
        this.enabled = enabled;
        this.count = count;
    }
}
