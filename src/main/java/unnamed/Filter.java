/*
 * Decides whether a given ToggleItem is accepted, returning true to accept it.
 */
package unnamed;

public interface Filter {
	boolean accept(ToggleItem item);
}
