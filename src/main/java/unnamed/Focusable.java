package unnamed;

/**
 * Told when a ClickableWidget is confirmed; returns true when the action was handled.
 */
public interface Focusable {
	boolean handleAction(ClickableWidget widget);
}
