package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// a node of the component tree

public class UiComponent {


	// ******************** Variables ********************

	// the root of the tree
	private static UiComponent root;

	// bounds of the UiComponent.
	public Rect bounds = new Rect();

	// selection state
	public boolean selected;

	// visibility
	public boolean visible = true;
	// set when the component needs repainting
	private boolean dirty = true;
	// reference to the parent of this UiComponent
	protected UiComponent parent;
	// children of this UiComponent
	protected Vector children = new Vector();
	// selection change listener
	SelectionListener listener;

	// layer
	int layer;

	// event interceptor
	public Scorer interceptor;

	// ******************** Static Methods ********************

	// getRoot()
	public static UiComponent getRoot() {

		// if the root is null, then create a new one
		if (isRoot(null)) {

			// isRoot(null) is true while no root exists, so the root is created on first use.
			swapRoot(new UiComponent());
		}

		return root;
	}

	// isRoot()
	private static boolean isRoot(UiComponent component) {

		if (component == root) {

			return true;
		}

		return false;
	}

	// swapRoot()
	public static UiComponent swapRoot(UiComponent newRoot) {

		// return old root
		UiComponent temp = UiComponent.root;

		// set
		UiComponent.root = newRoot;


		// Returns the previous root, which may be null.
		return temp;
	}

	// append()
	public boolean append(UiComponent component) {

		return insertChild(component, children.size());
	}

	// insertBeforeLast()
	public final boolean insertBeforeLast(UiComponent component) {

		// Keeps the current last child last: with three children the new one goes to index 2.
		int count = children.size();

		if (count > 0) {

			return insertChild(component, count-1);

		} else {

			return insertChild(component, count);
		}
	}

	// collectInteractive(): gathers the interactive descendants
	protected final void collectInteractive(Vector collectionVector) {

		int componentCount = children.size();

		// Depth-first in child order; an interactive child is added before its own interactive
		// descendants.
		for (int i=0; i < componentCount; i++) {

			UiComponent child = (UiComponent) children.elementAt(i);

			// if the child is interactive, and ...
			if ((child.isInteractive() == true)

					// ...and not already collected
					&& (!((collectionVector.contains(child))))) {

				collectionVector.addElement(child);

			}

			// descend into branches with interactive children
			if (child.hasFocusableChild()) {

				child.collectInteractive(collectionVector);
			}
		}
	}

	// isDirty()
	public final boolean isDirty() {

		return dirty;
	}

	// tick()
	protected void tick(int width) {

		int count = children.size();

		for (int i=0; i < count; i++) {

			// tick the children
			UiComponent child = (UiComponent) children.elementAt(i);

			child.tick(width);
		}
	}

	// findFocusable()
	protected final UiComponent findFocusable() {

		// Depth-first in child order; the first branch with a focusable descendant decides the
		// result. Null when there is none.
		UiComponent result = null;

		// number of children
		int count = children.size();

		for (int i=0; i < count; i++) {

			UiComponent child = (UiComponent) children.elementAt(i);

			// can be focused
			if (child.isInteractive() == true) {

				return child;
			}

			// otherwise search the first branch that has a focusable child
			if (child.hasFocusableChild()) {

				result = child.findFocusable();

				return result;
			}
		}

		return result;
	}

	// handleEvent()
	public boolean handleEvent(GameInputCanvas event, int time) {

		// an interceptor may veto normal dispatch
		if (interceptor != null) {

			// Bit 2 of the score vetoes normal dispatch and bit 1 reports it consumed: 3 stops
			// dispatch as handled, 2 stops it unhandled.
			int score = interceptor.score(event, this);

			// check the return value
			boolean vetoed = ((score & 2) == 2);

			boolean consumed = ((score & 1) == 1);

			// if vetoed
			if (vetoed == true) {

				// ...whether or not it was consumed.
				return consumed;
			}
		}

		// declarations
		boolean processed = false;
		UiComponent commonHook = null;
		UiComponent specificHook = null;

		// the root hands events to its overlay panel and action menu first
		if (isRoot(this)) {

			// Only the last OverlayPanel and the last ActionMenu found become hooks.
			for (int i=0; i < children.size(); i++) {

				UiComponent child = (UiComponent) children.elementAt(i);

				if (child instanceof OverlayPanel) {

					commonHook = child;
				}

				if (child instanceof KeypadScreen) {

					specificHook = child;
				}
			}
		}

		// action menu first
		if (specificHook != null) {

			processed = specificHook.handleEvent(event, time);
		}

		// then the overlay panel
		if ((processed == false) && (commonHook != null)) {

			processed = commonHook.handleEvent(event, time);
		}

		// then the remaining children, topmost first
		for (int i=children.size()-1; (i >= 0) && (processed == false); i--) {

			// Last child first, the reverse of paint order, so the child drawn on top sees the
			// event first; dispatch stops at the first handler.
			UiComponent child = (UiComponent) children.elementAt(i);

			// pass the event
			if (child != specificHook && child != commonHook) {

				processed = child.handleEvent(event, time);
			}
		}

		return processed;
	}

	// isSelected()
	public final boolean isSelected() {

		return selected;
	}

	// hasFocusableChild()
	protected final boolean hasFocusableChild() {

		boolean result = false;

		int count = children.size();

		for (int i=0; i < count; i++) {

			UiComponent child = (UiComponent) children.elementAt(i);

			if (child.isInteractive() == true) {

				result = true;
				break;
			}

			if (child.hasFocusableChild() == true) {

				result = true;
				break;
			}
		}

		return result;
	}

	// hasParent()
	private boolean hasParent() {

		if (null != parent) {

			return true;

		} else {

			return false;
		}
	}

	// relayout()
	public void relayout() {

		// bounds.width is passed to tick; invalidate then marks this component and every ancestor
		// dirty.
		tick(bounds.width);

		invalidate();
	}

	// relayoutParent()
	protected final void relayoutParent() {

		if (hasParent()) {

			parent.relayout();
		}
	}

	// containsDescendant()
	protected final boolean containsDescendant(UiComponent component) {

		// bool
		boolean result = false;

		// Null is never reported as contained.
		if (null == component) {

			result = false;

		} else if (children.contains(component)) {

			result = true;

		} else {

			// check all children
			UiComponent bUiComponent = null;

			int count = children.size();

			for (int i=0; i < count; i++) {

				bUiComponent = (UiComponent) children.elementAt(i);

				if (bUiComponent.containsDescendant(component)) {

					result = true;

					break;
				}
			}
		}

		return result;
	}

	// isVisible()
	public final boolean isVisible() {

		return visible;
	}

	// childSelectionChanged(): passes a selection change up to the ancestors
	protected void childSelectionChanged(UiComponent component) {

		if (parent != null) {

			parent.childSelectionChanged(component);
		}
	}

	// onRemoved(): called after this component is removed from its parent
	protected void onRemoved(UiComponent parent) {

		// Clears the whole removed subtree, each level through removeChild.
		removeAllChildren();
	}

	// ********************** Painting Methods ********************

	// tickFrame()
	public void tickFrame() {
	}

	// paint()
	public void paint(Graphics g) {

		// skip UiComponent not visible
		if (visible == false) {

			// Invisible components and clean ones draw nothing, not even their children; a change
			// shows only after invalidate, which also dirties every ancestor.
			return;
		}

		// if the component needs repainting.
		if (dirty==true) {

			// the root paints its overlay panel and action menu last
			UiComponent menuBar = null;
			UiComponent overlayPanel = null;

			synchronized(this) {

				for (int i=0; i<children.size(); i++) {

					// iteration
					UiComponent currentUiComponent = (UiComponent) children.elementAt(i);
					boolean overpaint = true;


					if (isRoot(this) == true) {

						if (currentUiComponent instanceof OverlayPanel) {

							overpaint = false;
							// The root holds back its overlay panel and action menu and draws them
							// after the rest, so they end up on top.
							overlayPanel = currentUiComponent;
						}

						if (currentUiComponent instanceof KeypadScreen) {

							overpaint = false;

							menuBar = currentUiComponent;
						}
					}

					// draw the currentUiComponent
					if (overpaint == true) {

						if (currentUiComponent.visible == true) {

							currentUiComponent.paint(g);
						}
					}					
				}
			
				// then the overlay panel
				if (overlayPanel != null) {

					if (overlayPanel.visible == true) {

						overlayPanel.paint(g);
					}
				}

				// finally the action menu
				if (menuBar != null) {

					if (menuBar.visible == true) {

						menuBar.paint(g);
					}
				}
			}

			// check
			dirty = false;
		}
	}

	// ********************** Mutator methods ********************

	// insertChild()
	private boolean insertChild(UiComponent component, int index) {

		boolean result = false;

		// only if not already a child
		if (children.contains(component) == false) {

			// set the parent for this child
			component.parent = this;

			// A component already present is refused with false; an index at or past the end
			// appends.
			if (children.isEmpty() == true || index >= children.size()) {

				// add it normally
				children.addElement(component);

			} else {

				// insert item at index
				children.insertElementAt(component, index);
			}

			// change state
			result = true;

			invalidate();
		}

		return result;
	}

	// removeChild()
	public boolean removeChild(UiComponent component) {

		// result
		boolean result = false;

		if (children.contains(component)) {

			children.removeElement(component);

			// deselect the component if it was selected
			if (component.isInteractive() == true) {

				if (component.selected) {

					component.setSelectedState(false, true);
				}
			}

			// method
			component.onRemoved(this);

			// The parent is cleared only after deselection and onRemoved, which still reach the
			// parent chain.
			component.parent = null;

			result = true;

			invalidate();
		}

		return result;
	}

	// detach()
	public final boolean detach() {

		// parent
		if (hasParent() == true) {

			// remove the UiComponent
			return parent.removeChild(this);
		}

		return false;
	}

	// removeAllChildren()
	public void removeAllChildren() {

		while (children.isEmpty() == false) {

			// Removes from the end; each removal also empties the removed child's subtree.
			removeChild((UiComponent) children.lastElement());
		}
	}

	// trimChildren(): removes all but the last child
	public final void trimChildren() {

		// Stops with one child left, the last one; an empty list stays empty.
		while (children.isEmpty() == false && children.firstElement() != children.lastElement()) {

			removeChild((UiComponent) children.firstElement());
		}
	}

	// removeDescendants()
	protected final void removeDescendants(Vector focusStack) {

		int componentCount = children.size();

		for (int i=0; i < componentCount; i++) {

			UiComponent currentUiComponent = (UiComponent) children.elementAt(i);

			if (currentUiComponent.isInteractive() == true) {

				focusStack.removeElement(currentUiComponent);
			}

			// descend into branches with interactive children
			if (currentUiComponent.hasFocusableChild()) {

				currentUiComponent.removeDescendants(focusStack);
			}
		}
	}

	// acceptsFocus()
	protected boolean acceptsFocus() {

		return true;
	}

	// setSize()
	public void setSize(int w, int h) {

		// the root takes the new size as its bounds and passes it down the tree
		if (isRoot(this)) {

			// set the Bounds according to the size
			bounds = new Rect(0, 0, w, h);

			setBounds(bounds);
		}

		for (int i2=0; i2 < children.size(); i2++) {

			UiComponent currentUiComponent = (UiComponent) children.elementAt(i2);

			// recursively size the children
			currentUiComponent.setSize(w, h);
		}
	}

	// setBounds()
	public final void setBounds(Rect newBounds) {

		// store the new bounds
		bounds = newBounds;

		for (int i2=0; i2 < children.size(); i2++) {

			UiComponent currentUiComponent = (UiComponent) children.elementAt(i2);

			// recursively set children bounds
			currentUiComponent.setBounds(new Rect(newBounds));
		}

		invalidate();
	}

	// setSelected()
	public final void setSelected(boolean state) {

		setSelectedState(state, true);

	}


	// setSelectedState()
	protected final void setSelectedState(boolean state, boolean notifyParent) {

		// only interactive components can be selected
		if (isInteractive() == false) {

			// Selecting a component that is not interactive throws.
			throw new RuntimeException();
		}

		// current selection has changed
		if (state != selected) {

			selected = state;

			if (notifyParent == true) {

				// parent
				if (null != parent) {

					parent.childSelectionChanged(this);
				}
			}

			// method
			if (null != listener) {

				listener.onSelectionChanged(this, state);
			}
		}
	}

	// invalidate()
	public final void invalidate() {

		// Dirtying every ancestor lets the root's paint reach this component.
		dirty = true;

		if (null != parent) {

			parent.invalidate();
		}
	}

	// *********************** Other Methods ******************

	// setLayer()
	public void setLayer(int layer) {

		this.layer = layer;
	}

	// setVisible()
	public void setVisible(boolean value) {

		// toggle
		if (value != visible) {

			visible = value;

			invalidate();
		}
	}


	// ********************** Miscellaneous *********************

	// isInteractive()
	protected boolean isInteractive() {

		return false;
	}


	// ********************** Cloning Methods *******************

	// cloneInto()
	public Object cloneInto(Object o) {

		// checks
		if (o == null) {

			// Null yields a fresh component to copy into; an object that is not a UiComponent is
			// returned unchanged. The bounds object is shared, not copied.
			o = new UiComponent();
		}

		if (o instanceof UiComponent) {

			// cast
			UiComponent copy = (UiComponent) o;

			// all of the variables
			copy.bounds = bounds;
			copy.selected = selected;
			copy.visible = visible;
			copy.dirty = dirty;
			copy.parent = null;
			copy.children = new Vector();

			for (int i=0; i < children.size(); i++) {

				// append sets each shared child's parent to the copy.
				UiComponent cached = (UiComponent) children.elementAt(i);

				// the children are shared, not copied
				copy.append(cached);
			}

			copy.listener = listener;
			copy.layer = layer;
		}

		return o;
	}

	// setInterceptor
	public final void setInterceptor(Scorer interceptor) {

		// set the interceptor
		this.interceptor = interceptor;
	}

	// paintBorder()
	public void paintBorder(Graphics g) {

		if (isInteractive() == false) {

			return;
		}

		// save the old clip region
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();

		// widen the clip for the focus ring
		g.setClip(oldClipX-WidgetRenderer.FOCUS_WIDTH,	 oldClipY-WidgetRenderer.FOCUS_HEIGHT,
				  oldClipW+(WidgetRenderer.FOCUS_WIDTH<<1),
				  oldClipH+(WidgetRenderer.FOCUS_HEIGHT<<1));

		// The clip is widened by twice the focus size, e.g. FOCUS_WIDTH 3 adds 6 to the width, so
		// the ring can draw outside the bounds; it is restored right after.
		WidgetRenderer.drawFocusRing(g, bounds.x, bounds.y,
									 bounds.width,
									 bounds.height);

		// reset the clipping
		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
	}

	// handlePointer(): true if the pointer lies within this component
	public boolean handlePointer(DragTracker dragControl) {

		// Runs even when no tracker is given.
		SharedInstance.getInstance();

		// Hit area: x from bounds.x to bounds.x+width inclusive, and y shifted up by bounds.spare;
		// y 100, height 20 and spare 5 accept 95 to 115.
		if (dragControl == null) {

			return false;

		} else if	(

				(dragControl.lastX < bounds.x)

				|| (dragControl.lastX > bounds.x + bounds.width-0)

				|| (dragControl.lastY < bounds.y - bounds.spare)

				|| (dragControl.lastY > bounds.y  + bounds.height - bounds.spare)

			) {

			return false;
		}

		// inside a scroll pane the viewport decides
		if (parent instanceof ScrollPane) {

			// Inside a scroll pane the point must also fall in the viewport, so scrolled-out parts
			// do not respond.
			if (((ScrollPane) parent).getViewport().intersect(
					new Rect(bounds.x, bounds.y - bounds.spare, bounds.width, bounds.height), null)) {

				return true;

			} else {

				return false;
			}
		}

		return true;
	}

}
