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
	public boolean handleKey(GameInputCanvas keys, int pressed) {
		boolean handled;
		// A key the superclass handles never reaches the listener.
		if (handled = super.handleKey(keys, pressed))
			return handled;
		Focusable l;
		// The listener is read under the same lock as setListener, then called after the lock is
		// released, so the callback runs without holding this widget's lock.
		synchronized (this) {
			l = listener;
		}
		SharedInstance.getInstance();
		Action action = null;
		boolean result = false;
		if (action != null && action.isEnabled() && activate(action)) {
			result = true;
		}
		if (!focused && result)
			setFocused(true);
		if (null == l)
			return false;
		else if (focused && keys.isPressed(14) || result) {
			return l.handleAction(this);
		}
		return false;
	}

	public void resize(int width, int height) {
		super.resize(width, height);
		layout(width);
	}

	public final synchronized void setListener(Focusable receiver) {
		listener = receiver;
	}

	protected final boolean canReceiveFocus() {
		return true;
	}
}
