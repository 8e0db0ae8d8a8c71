package unnamed;

/**
 * Represents any kind of clickable object that reports confirmed actions to
 * a {@link Focusable} listener.
 */
public abstract class ClickableWidget extends UiComponent {

	// Members.
	protected Focusable listener;

	public ClickableWidget() {}

	/**
	 * A simple constructor that takes an action callback argument.
	 * @param action The Focusable used to indicate confirmed actions.
	 */
	public ClickableWidget(Focusable action) {
		setListener(action);
	}

	// Methods.

	/**
	 * Passes the key event on to the listener if the widget is focused and
	 * the select key was pressed.
	 */
	public boolean handleEvent(GameInputCanvas keys, int elapsed) {
		boolean handled;
		// A key the superclass handles never reaches the listener.
		if (handled = super.handleEvent(keys, elapsed))
			return handled;
		Focusable l;
		// The listener is read under the same lock as setListener, then called after the lock is
		// released, so the callback runs without holding this widget's lock.
		synchronized (this) {
			l = listener;
		}
		SharedInstance.getInstance();
		DragTracker drag = null;
		boolean result = false;
		if (drag != null && drag.isTap() && handlePointer(drag)) {
			result = true;
		}
		if (!selected && result)
			setSelected(true);
		if (null == l)
			return false;
		else if (selected && keys.consumeKeyPress(14) || result) {
			return l.handleAction(this);
		}
		return false;
	}

	public void setSize(int width, int height) {
		super.setSize(width, height);
		tick(width);
	}

	public final synchronized void setListener(Focusable receiver) {
		listener = receiver;
	}

	protected final boolean isInteractive() {
		return true;
	}
}
