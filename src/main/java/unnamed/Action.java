package unnamed;

/**
 * An action performs work of some sort.
 */
public abstract class Action {
	/**
	 * Subclasses put the work here; it takes no arguments and returns nothing.
	 */
	public abstract void perform();
}
