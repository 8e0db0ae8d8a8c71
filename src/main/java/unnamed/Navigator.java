package unnamed;

import java.util.Vector;

/**
 * <p>
 * A Navigator maintains a stack of navigatable pages, and moves between them
 * with animated transitions.
 * </p>
 */
public final class Navigator implements NavigationListener {
	/**
	 * The root node of the widget pane we're displaying.
	 */
	private CompositeItem root;
	
	
	
	/**
	 * The location we'll return to if we move backwards.
	 */
	private CompositeItem backTarget;
	
	/**
	 * The page being navigated to.
	 */
	private CompositeItem current;
	
	/**
	 * The container for our transition.
	 */
	private SlideContainer transition;
	
	/**
	 * Stack of destination items on the back path.
	 * We use this to be able to "back" through the page structure.
	 */
	private Vector backStack;
	
	/**
	 * Stack of the selected views of the pages on the back path.
	 */
	private Vector screenStack;
	
	/**
	 * Stack of scroll positions for screens on our back path.
	 * 
	 * When we save the old location so that we can return to it, we store the
	 * scroll position here for later retrieval.
	 */
	private Vector scrollPositions;
	
	/**
	 * Listener notified with the navigation action.
	 */
	private Listener listener;
	
	/**
	 * Direction passed to the slide transition.
	 */
	private int direction;
	
	/**
	 * The subcomponent in which to display our content.
	 */
	private UiComponent screen;
	
	/**
	 * Header component of an animated screen, re-attached after the page's items.
	 */
	private UiComponent headerScreen;
	
	
	/**
	 * The last navigation state: 2 when moving forwards, 3 when moving backwards.
	 */
	private int navState;
	
	/**
	 * Stacks start empty; choosing back (when not null) returns to the page last moved forward
	 * from.
	 */
	public Navigator(UiComponent screen, CompositeItem root, CompositeItem back, Listener listener, int direction)
	{
		this.screen = screen;
		this.root = root;
		this.backTarget = back;
		this.direction = direction;
		this.backStack = new Vector();
		this.screenStack = new Vector();
		this.scrollPositions = new Vector();
		this.listener = listener;
		
		if (screen instanceof AnimatedView)
		{
			AnimatedView view = (AnimatedView)screen;
			// The header is kept apart so attach can re-append it after the page items, leaving it
			// last on the screen.
			headerScreen = view.closeCommand;
		}
		
		attach();
	}
	
	/**
	 * Attaches everything to the current screen.
	 */
	private void attach()
	{
		// append all positions to the screen
		CompositeItem root = this.root;
		Vector children = root.children;
		for (int i = 0; i < children.size(); i++) {
			CompositeItem child = (CompositeItem) children.elementAt(i);
			this.screen.append(child.view);
		}
		if (headerScreen != null) {
			// Detaching first keeps the header from being held by two parents when it is appended
			// again.
			headerScreen.detach();
			this.screen.append(headerScreen);
		}
		
		// add this Navigator as a click handler for all children
		this.root.setListener(this);
	}
	
	
	/**
	 * Requires a non-empty screenStack: lastElement throws NoSuchElementException on an empty
	 * Vector.
	 */
	private void transition() {
		// animate to the new screen which we've just defined
		UiComponent oldScreen = (UiComponent) this.screen.cloneInto(null);
		Vector children = this.current.children;
		// The clone's copied children are removed so that it holds only the views of current.
		oldScreen.removeAllChildren();
		
		for (int i = 0; i < children.size(); i++) {
			CompositeItem child = (CompositeItem) children.elementAt(i);
			oldScreen.append(child.view);
			
			// Reset selection
			try {
				CompositeItem tempChild = (CompositeItem) children.elementAt(i);
				UiComponent tempView = tempChild.view;
				// Exceptions are ignored so that one failing view does not stop the remaining
				// views from being appended.
				tempView.setSelected(false);
			} catch (Exception ignore) { }
		}
		
		// Reset the scroll level of the copied screen
		if (screen instanceof ScrollPane) {
			((ScrollPane) oldScreen).resetScroll();
		}
		
		if (screen instanceof AnimatedView) {
			((AnimatedView) oldScreen).drawCallout = false;
		}
		
		
		UiComponent newScreen = (UiComponent) this.screen.cloneInto(null);
		if (screen instanceof AnimatedView) {
			((AnimatedView) newScreen).drawCallout = false;
		}
		CompositeItem root = this.root;
		Vector rootChildren = root.children;
		for (int i = 0; i < rootChildren.size(); i++) {
			CompositeItem tempChild = (CompositeItem) rootChildren.elementAt(i);
			UiComponent tempView = tempChild.view;
			newScreen.append(tempView);
		}
		
		UiComponent lastScreen = (UiComponent) this.screenStack.lastElement();
		
		// If we're going back, pop the saved view and restore its scroll position.
		// Otherwise, save the scroll position of the screen we're transitioning from
		// (this is a stack)
		if (navState == 3) {
			// removeElement drops the first equal entry, so a view pushed twice loses its earlier
			// entry.
			screenStack.removeElement(lastScreen);
			
			if (screen instanceof ScrollPane) {
				// Only read here; restoreState removes it after the transition when navState is 3.
				int scrollY = ((Integer) scrollPositions.lastElement()).intValue();
				((ScrollPane) oldScreen).setScrollY(scrollY);
			}
		} else {
			if (screen instanceof ScrollPane) {
				int scrollY = ((ScrollPane) screen).getScrollY();
				// One entry is pushed per forward move and removed by restoreState on the way
				// back, keeping both sides matched.
				scrollPositions.addElement(new Integer(scrollY));
			}
		}
		
		
		// Restore selected child
		lastScreen.setSelected(true);
		
		// Initiate transition
		newScreen.relayout();
		// Both screens are laid out before the slide starts so that it moves finished layouts.
		oldScreen.relayout();
		
		// Reset the scroll of the screen
		if (screen instanceof ScrollPane) {
			((ScrollPane) screen).resetScroll();
		}
		
		transition = new SlideContainer(newScreen, screen.bounds, navState, this);
		transition.start(oldScreen, direction, 30);
		// Add transition to root so it shows
		UiComponent.getRoot().append(transition);
	}
	
	/**
	 * Requires a preceding transition: current becomes root, and the overlay added there is
	 * removed.
	 */
	public final void restoreState() {
		UiComponent.getRoot().removeChild(transition);
		transition = null;
		root = current;
		
		// reset the scroll position (if applicable)
		if (screen instanceof ScrollPane) {
			((ScrollPane) screen).resetScroll();
		}
		
		attach();
		
		// restore the saved scroll position when going back
		if (screen instanceof ScrollPane && navState == 3) {
			// Requires a position pushed by an earlier forward move; lastElement throws when the
			// stack is empty.
			int scrollY = ((Integer) scrollPositions.lastElement()).intValue();
			((ScrollPane) screen).setScrollY(scrollY);
			scrollPositions.removeElementAt(scrollPositions.size() - 1);
		}
		
		screen.relayout();
		transition = null;
	}
	
	
    /**
     * Must run while root is still the page being left, because it removes exactly that page's
     * views.
     */
    private void detach() {
        // remove all positions from the screen
        CompositeItem root = this.root;
        Vector children = root.children;
        for (int i = 0; i < children.size(); i++) {
            CompositeItem child = (CompositeItem) children.elementAt(i);
            this.screen.removeChild(child.view);
        }
    
        if (headerScreen != null) {
            headerScreen.detach();
        }
    }
	
	
	
	
	/**
	 * Signals that an item should be navigated to.
	 * @param item the item to process.
	 * @param navAction the action passed on to the listener.
	 */
	public final void navigateTo(CompositeItem item, int navAction) {
		// The null check stops a null item from matching when backTarget is also null.
		if (item == backTarget && backTarget != null) {
			// Want to go backwards, and we're on track to do so. Pop the item.
			CompositeItem popped = (CompositeItem) backStack.lastElement();
			backStack.removeElement(popped);
			current = popped;
			
			// Runs before transition so the page being left is removed from the screen.
			detach();
			CompositeItem click = backTarget;
			click.view.setSelected(true);
			
			
			screen.relayout();
			navState = 3;
			transition();
			return;
		} // Otherwise, going forwards...
		
		// The listener is told about every forward action, and only items with children change the
		// page.
		listener.onNavigate(navAction);
		if (item.children.size() > 0) {
			this.current = item;
			
			CompositeItem root = this.root;
			Vector children = root.children;
			
			UiComponent selected = null;
			for (int i = 0; i < children.size() && selected == null; i++) {
				CompositeItem child = (CompositeItem) children.elementAt(i);
				UiComponent tempView = child.view;
				if (tempView.selected) {
					selected = child.view;
				}
			}
			
			if (selected == null) {
				// With nothing selected, the item moved to is selected again on the way back.
				selected = item.view;
			}
			screenStack.addElement(selected);
			
			detach();
			screen.relayout();
			
			int nextState = 2;
			// The page being left is pushed so that backing out can pop it.
			backStack.addElement(root);
			navState = nextState;
			transition();
		}
	}
}
