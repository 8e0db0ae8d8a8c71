package unnamed;

// holds a screen's font and component tree

public class ScreenHolder {

	// *********************** Variables ***********************
	// font
	public TextFont display = null;

	// the component tree of the screen
	public UiComponent	root = null;

	// *********************** Constructor Methods ***********************

	public ScreenHolder(TextFont display, UiComponent root) {

		this.display = display;
		this.root = root;
	}

	// deactivate()
	public final void deactivate(boolean startTransition) {

		// clear a scroll pane and reset its scroll position
		if (null != root && root instanceof ScrollPane) {

			((ScrollPane) root).removeAllChildren();
			((ScrollPane) root).clearFocus();
			((ScrollPane) root).resetScroll();
		}

		// overridden for specialized screens
		onDeactivate();
	}

	/**
	 * Runs after deactivate has emptied a scroll pane root and reset its scroll.
	 */
	protected void onDeactivate() {
	}

	protected void onActivate() {
	}

	// refresh()
	public final void refresh() {

		// relayout the tree
		if (null != root) {

			root.relayout();
		}
	}

	// addChild()
	public final void addChild(UiComponent component) {

		if (null == root) {

			return;
		}

		root.append(component);
	}

	// removeChild()
	public final void removeChild(UiComponent component) {

		if (null == root) {

			return;
		}

		root.removeChild(component);
	}

	// transitionTo()
	public final void transitionTo(ScreenHolder last, ScreenHolder current) {

		if (null != last) {

			// last gets onActivate before current is deactivated; either may be null.
			last.onActivate();
		}

		if (null != current) {

			current.deactivate(false);
		}


		// This holder's scroll reset and relayout come after the other two holders are handled.
		if (root instanceof ScrollPane) {

			((ScrollPane) root).resetScroll();
		}

		// relayout the tree
		if (null != root) {

			root.relayout();
		}
	}
}
