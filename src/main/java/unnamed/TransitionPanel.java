/*
 * Animates a callout panel between a collapsed rectangle around a parent widget and an expanded
 * rectangle that holds a target command. stateCode tracks idle (0), expanding (1), expanded (2)
 * and collapsing (3). showAnimated and hideAnimated start a Tween of the drawn size,
 * onChangedWithValues applies each step, and onChanged settles the final state and the children.
 * While the panel is expanded, a close button sits on the root component and the owner carousel
 * has entered its menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TransitionPanel extends ScrollPane implements CommandListener {
	private byte stateCode = 0;
	private int layerIndex;
	private UiComponent parentWidget;
	private Tween animation = new Tween();
	private CarouselView owner;
	/**
	 * Collapsed rectangle, taken from the parent widget's bounds plus a border.
	 */
	private Rect bounds2 = new Rect();
	/**
	 * Expanded rectangle, taken from the origin and the requested size.
	 */
	private Rect targetBounds = new Rect();
	private int originX;
	private int originY;
	private int anchor;
	private int margin;
	/**
	 * Current callout size, moved by the tween between the two rectangles' sizes.
	 */
	private int drawX;
	private int drawY;
	public boolean drawCallout;
	public Command target;
	/**
	 * True only while expanded with a callout shown; enables the close key and the overlay button.
	 */
	private boolean keyEnabled;
	private ImageButton overlay;

	/**
	 * Registers itself as the target's listener so that taps on it reach onCommand, and starts
	 * collapsed around the parent widget; x and y are used as the expanded width and height.
	 */
	public TransitionPanel(UiComponent parent, int layer, int x, int y, int ox, int oy, int ew, int eh, int em, Command target, CarouselView menu, boolean reserved, int pad) {
		super(6, pad);
		this.layerIndex = layer;
		this.parentWidget = parent;
		this.originX = ox;
		this.originY = oy;
		this.anchor = 32;
		this.margin = 10;
		this.owner = menu;
		this.target = target;
		this.drawCallout = true;
		target.setListener((CommandListener) this);
		computeBounds(targetBounds, x, y);
		placeOnWidget(bounds2, parent, layer);
		resetState();
	}

	private TransitionPanel(int layer, UiComponent parent, Tween animation, CarouselView owner, Rect sourceBounds, Rect destBounds, int x, int y, int anchor, int margin, int drawX, int drawY, boolean visible, Command selectedItem, int itemGap, int repeatDelay) {
		super(itemGap, repeatDelay);
		this.layerIndex = layer;
		this.parentWidget = parent;
		this.animation = animation;
		this.owner = owner;
		this.bounds2 = sourceBounds;
		this.targetBounds = destBounds;
		this.originX = x;
		this.originY = y;
		this.anchor = anchor;
		this.margin = margin;
		this.drawX = drawX;
		this.drawY = drawY;
		this.drawCallout = visible;
		this.target = selectedItem;
	}

	/**
	 * Copies rect and grows it by margin on one axis: anchors 4 and 8 widen it, while others, such
	 * as the default 32, make it taller, so a rect 100 high with margin 10 becomes 110 high.
	 * Anchors 4 and 16 also move its start to the origin.
	 */
	private void layoutBounds(Rect rect) {
		bounds.setFrom(rect);
		if (anchor == 4 || anchor == 8) {
			bounds.width = bounds.width + margin;
			if (anchor == 4) {
				bounds.x = originX;
			}
		} else {
			bounds.height = bounds.height + margin;
			if (anchor == 16) {
				bounds.y = originY;
			}
		}
	}

	private void computeBounds(Rect rect, int w, int h) {
		WidgetRenderer.layoutBounds(originX, originY, w, h, margin, anchor, rect);
	}

	private void placeOnWidget(Rect rect, UiComponent parent, int layer) {
		parent.tick(layer);
		rect.setFrom(parent.bounds);
		rect.expandBorder(8, 24);
		WidgetRenderer.layoutBounds(originX, originY, rect.width, rect.height, margin, anchor, rect);
	}

	/**
	 * Returns to idle: removes all children, puts the parent widget back, and sizes bounds, items
	 * and the drawn callout to the collapsed rectangle.
	 */
	private synchronized void resetState() {
		stateCode = 0;
		cancelPending();
		addChild(this.parentWidget);
		layoutBounds(this.bounds2);
		layoutItems(bounds2, true);
		resetScroll();
		drawX = bounds2.width;
		drawY = bounds2.height;
		invalidate();
	}

	/**
	 * Acts only from idle or collapsing and with no tween running; the tween runs from the current
	 * drawn size to the expanded size.
	 */
	public final synchronized void showAnimated() {
		if (!animation.active && (0 == stateCode || 3 == stateCode)) {
			if (null != owner && !owner.rowAnimator.active) {
				owner.rowAnimator.start(new int[] { 0 }, new int[] { owner.panelHeight }, 500, 10, (byte) 1, owner);
			}
			stateCode = 1;
			animation.start(new int[] { drawX, drawY }, new int[] { targetBounds.width, targetBounds.height }, 500, 10, (byte) 1, this);
		}
	}

	/**
	 * The scroll pane gets the input first; key 22 hides the panel only when the pane did not
	 * consume the input and keyEnabled is set.
	 */
	public final boolean dispatchInput(GameInputCanvas input, int sizeHint) {
		boolean result = false;
		if (!super.handleEvent(input, sizeHint) && keyEnabled && input.consumeKeyPress(22)) {
			hideAnimated();
			result = true;
		}
		return result;
	}

	/** Input from the component tree goes through dispatchInput. */
	public final boolean handleEvent(GameInputCanvas input, int sizeHint) {
		return dispatchInput(input, sizeHint);
	}

	public final synchronized boolean isIdle() {
		if (0 == stateCode) {
			return true;
		}
		return false;
	}

	/**
	 * The target command or the close button collapses the panel; any other command returns false.
	 */
	public final synchronized boolean onCommand(Command item) {
		if (item == target || item == overlay) {
			stopScroller();
			hideAnimated();
			return true;
		}
		return false;
	}

	/**
	 * Only this panel's own tween settles state here. The end of an expansion (state 1) makes the
	 * panel expanded with the target as a child; the end of anything else makes it idle, restoring
	 * the parent widget if no child is left.
	 */
	public final synchronized void onChanged(AnimationListener source) {
		if (this.animation == source) {
			Rect dest = null;
			cancelPending();
			if (1 == stateCode) {
				this.stateCode = 2;
				dest = this.targetBounds;
				if (null != owner) {
					owner.enterMenu(this);
				}
				addChild(target);
				invalidateLayout();
				keyEnabled = WidgetRenderer.isCalloutShown();
				updateOverlay();
			} else {
				this.stateCode = 0;
				dest = this.bounds2;
				if (null != owner) {
					owner.state = 5;
					if (null != owner.mapScreen) {
						owner.items.elementAt(owner.selectedIndex);
					}
				}
				if (children.isEmpty()) {
					addChild(this.parentWidget);
				}
				clearFocus();
				keyEnabled = false;
			}
			if (null != dest) {
				layoutItems(dest, true);
				layoutBounds(dest);
				resetScroll();
				invalidate();
			}
		} else {
			super.onChanged(source);
		}
	}

	public final void onChangedWithValues(AnimationListener source, int[] values) {
		if (animation == source) {
			drawX = values[0];
			drawY = values[1];
			invalidate();
		} else {
			super.onChangedWithValues(source, values);
		}
	}

	/**
	 * Children are painted only when no tween runs, so while the panel animates only the callout
	 * shows, at the tweened size.
	 */
	public final void paint(Graphics g) {
		if (this.visible == false) {
			return;
		}
		if (drawCallout) {
			WidgetRenderer.drawArrowCallout(g, originX, originY, drawX, drawY, margin, anchor, true, null);
		}
		if (!animation.active) {
			paintItems(g);
		}
	}

	public final synchronized void removeAll() {
		trimChildren();
	}

	/** Removing the children from outside follows removeAll. */
	public final synchronized void removeAllChildren() {
		removeAll();
	}

	/**
	 * Calls the superclass directly, since removeAllChildren here is redirected to removeAll.
	 */
	private synchronized void cancelPending() {
		super.removeAllChildren();
	}

	/**
	 * A pending expansion is finished at once and a pending collapse ends idle; then an idle panel
	 * is reset, while an expanded one takes the new size and the expanded rectangle.
	 */
	public final void reposition(UiComponent parent, int layer, int w, int h, int x, int y, int ew, int eh, int em) {
		super.setSize(w, h);
		super.setItemGap(6);
		this.layerIndex = layer;
		this.parentWidget = parent;
		this.originX = x;
		this.originY = y;
		this.anchor = 32;
		this.margin = 10;
		computeBounds(targetBounds, w, h);
		placeOnWidget(bounds2, parent, layer);
		if (this.stateCode == 1) {
			this.animation.reset();
			onChanged(this.animation);
		} else if (this.stateCode == 3) {
			this.animation.reset();
			this.stateCode = 0;
			onChanged(this.animation);
		}
		if (this.stateCode == 0) {
			resetState();
		} else {
			this.drawX = w;
			this.drawY = h;
			this.layoutItems(targetBounds, true);
			this.bounds = new Rect(this.targetBounds);
		}
		updateOverlay();
	}

	/**
	 * Only an idle panel is rebuilt at once; otherwise the new collapsed rectangle is used when
	 * the panel next collapses.
	 */
	public final synchronized void insertChild(UiComponent parent, int layer) {
		this.layerIndex = layer;
		this.parentWidget = parent;
		placeOnWidget(bounds2, parent, layer);
		if (isIdle()) {
			resetState();
		}
	}

	/**
	 * Creates the close button once and appends it to the root; each call then moves it to the
	 * callout point at the image's size.
	 */
	private void updateOverlay() {
		if (keyEnabled) {
			Image image = WidgetRenderer.getCloseButtonImage();
			boolean created = false;
			if (overlay == null) {
				created = true;
				overlay = new ImageButton(image, this);
			}
			Point point = WidgetRenderer.getCallout();
			overlay.bounds.x = point.x;
			overlay.bounds.width = image.getWidth();
			overlay.bounds.y = point.y;
			overlay.bounds.height = image.getHeight();
			if (created) {
				UiComponent.getRoot().append(overlay);
			}
		}
	}

	public final synchronized void resetPosition() {
		resetState();
	}

	/**
	 * Acts only from expanding or expanded and with no tween running; removes the children and the
	 * close button at once, then the tween shrinks the drawn size back to the collapsed rectangle.
	 */
	public final synchronized void hideAnimated() {
		if (!animation.active && (2 == stateCode || 1 == stateCode)) {
			if (null != owner && !owner.rowAnimator.active) {
				owner.rowAnimator.start(new int[] { owner.panelHeight }, new int[] { 0 }, 500, 10, (byte) 1, owner);
			}
			cancelPending();
			UiComponent.getRoot().removeChild(overlay);
			overlay = null;
			keyEnabled = false;
			stateCode = 3;
			animation.start(new int[] { drawX, drawY }, new int[] { bounds2.width, bounds2.height }, 500, 10, (byte) 1, this);
			relayout();
		}
	}

	/**
	 * A null dest gets a new panel that shares this panel's tween, rectangles, owner and target by
	 * reference; an existing TransitionPanel gets the same fields. stateCode, keyEnabled and the
	 * close button are not copied.
	 */
	public final Object copyInto(Object dest) {
		if (dest == null) {
			dest = new TransitionPanel(this.layerIndex, this.parentWidget, this.animation, this.owner, this.bounds2, this.targetBounds, this.originX, this.originY, this.anchor, this.margin, this.drawX, this.drawY, this.drawCallout, this.target, this.getItemGap(), this.getHoldThreshold());
		} else if (dest instanceof TransitionPanel) {
			TransitionPanel other = (TransitionPanel) dest;
			other.layerIndex = this.layerIndex;
			other.parentWidget = this.parentWidget;
			other.animation = this.animation;
			other.owner = this.owner;
			other.bounds2 = this.bounds2;
			other.targetBounds = this.targetBounds;
			other.originX = this.originX;
			other.originY = this.originY;
			other.anchor = this.anchor;
			other.margin = this.margin;
			other.drawX = this.drawX;
			other.drawY = this.drawY;
			other.drawCallout = this.drawCallout;
			other.target = this.target;
		}
		super.cloneInto(dest);
		return dest;
	}

	/** Copies made through the component tree follow copyInto. */
	public final Object cloneInto(Object dest) {
		return copyInto(dest);
	}

	/**
	 * Once the target is a descendant, new children are inserted before the last child instead of
	 * appended.
	 */
	public final boolean addChild(UiComponent child) {
		if (containsDescendant(target)) {
			return insertBeforeLast(child);
		} else {
			return super.append(child);
		}
	}

	/** Children added through the component tree follow addChild. */
	public final boolean append(UiComponent child) {
		return addChild(child);
	}
}
