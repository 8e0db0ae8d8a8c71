/*
 * Declares one parameterless onTick callback for implementers to supply.
 */
package unnamed;

public interface TickListener {
    public void onTick();

}
