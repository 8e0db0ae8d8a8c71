/*
 * Declares a callback that receives a numeric command id.
 */
package unnamed;

public interface Selectable {
    public void select(int commandId);
}
