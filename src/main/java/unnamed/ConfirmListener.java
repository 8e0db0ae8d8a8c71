package unnamed;

/**
 * Answer of a YesNoDialog prompt: true when yes was chosen.
 */
public interface ConfirmListener {
	void onResult(boolean yes);
}
