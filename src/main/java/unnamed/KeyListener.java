/*
 * Declares one onEvent callback that receives an integer item id.
 */
package unnamed;

public interface KeyListener {
    public void onEvent(final int itemId);

}
