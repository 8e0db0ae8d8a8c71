/*
 * Immutable holder of a label, a priority and an enabled flag, each set once by the constructor.
 */
package unnamed;

public final class AdvertSlot {
    public final String label;
    public final int priority;
    public final boolean enabled;

    public AdvertSlot(String label, int priority, boolean enabled, boolean unused) {
        this.label = label;
        this.priority = priority;
        this.enabled = enabled;
    }
}
