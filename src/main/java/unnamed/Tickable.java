/*
 * Declares a tick callback taking no arguments.
 */
package unnamed;

public interface Tickable {
    public void tick();
}
