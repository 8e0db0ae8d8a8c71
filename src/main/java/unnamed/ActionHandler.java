package unnamed;

/**
 * Receives the outcome of a MessageDialog: onReset when its buttons have been built, onEvent with
 * the bit of the pressed button (0 when it closed without one) each time it hides.
 */
public interface ActionHandler {
	void onReset();
	void onEvent(MessageDialog dialog, byte result);
}
