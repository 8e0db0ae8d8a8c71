/*
 * Callback for a triggered command; implementations return true when they handled it.
 */
package unnamed;

public interface CommandListener {
	boolean onCommand(Command command);
}
