package unnamed;

/**
 * Callback of a Navigator: told the id of each item the user goes forward to.
 */
public interface Listener {
	void onNavigate(int id);
}
