package unnamed;

/**
 * Answer of a ConfirmDialog2 prompt: true when yes was chosen.
 */
public interface ConfirmListener {
	void onResult(boolean yes);
}
