package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Container that stacks its children from top to bottom inside a frame and scrolls them when
 * they are taller than the frame. Children keep their unscrolled positions; the scroll offset is
 * handed to them in bounds.spare (UiComponent.handlePointer subtracts it) and paint shifts the
 * drawing by it. Keys 15/17 and 16/18 move the focus to the previous or next interactive child
 * (repeating while held longer than the hold threshold) and scroll it into view; with nothing to
 * focus they scroll by a step. A drag scrolls the content and a fling carries on after release.
 */
public class ScrollPane extends UiComponent implements ChangeListener {
	/** Space between the frame and the children. */
	private static final int PADDING = 8;
	/** Pixels scrolled per key press when there is no child to focus. */
	private static final int SCROLL_STEP = 24;

	private int itemGap;
	private int holdThreshold;
	/** The visible area: the last frame given to layoutItems, less the padding. */
	private Rect viewport = new Rect();
	private Rect frame = new Rect();
	private int contentHeight;
	private int scrollY;
	private Tween scroller = new Tween();
	/** The focused (selected) interactive descendant, or null. */
	private UiComponent focused;
	/** The arrow key being held, and for how long. */
	private int heldKey;
	private int holdTime;

	public ScrollPane(int itemGap, int holdThreshold) {
		this.itemGap = itemGap;
		this.holdThreshold = holdThreshold;
	}

	public final int getItemGap() {
		return itemGap;
	}

	public final void setItemGap(int itemGap) {
		this.itemGap = itemGap;
	}

	public final int getHoldThreshold() {
		return holdThreshold;
	}

	public final Rect getViewport() {
		return viewport;
	}

	public final int getScrollY() {
		return scrollY;
	}

	/**
	 * Lays the visible children out one below the other inside frame; with measure, each child is
	 * measured again (tick) for the frame's inner width.
	 */
	public final void layoutItems(Rect frame, boolean measure) {
		this.frame.setFrom(frame);
		viewport.setFrom(frame);
		viewport.inset(PADDING, PADDING);
		int y = viewport.y;
		for (int i = 0; i < children.size(); i++) {
			UiComponent child = (UiComponent) children.elementAt(i);
			if (!child.visible) {
				continue;
			}
			child.bounds.x = viewport.x;
			child.bounds.y = y;
			if (measure) {
				child.tick(viewport.width);
			}
			child.bounds.y = y;
			y += child.bounds.height + itemGap;
		}
		contentHeight = y - itemGap - viewport.y;
		setScrollY(scrollY);
	}

	/**
	 * Lays the children out again in the last frame and focuses the first interactive child when
	 * none is focused.
	 */
	public final void invalidateLayout() {
		if (null == focused || !containsDescendant(focused)) {
			focused = null;
			UiComponent first = findFocusable();
			if (null != first) {
				first.setSelected(true);
			}
		}
		layoutItems(frame, true);
		invalidate();
	}

	/** relayout() (tick) lays the children out again in the last frame. */
	protected void tick(int width) {
		layoutItems(frame, true);
	}

	public final void resetScroll() {
		stopScroller();
		setScrollY(0);
	}

	public final void stopScroller() {
		scroller.reset();
	}

	/**
	 * Scrolls to y, kept between 0 and the height that the content overflows the viewport.
	 */
	public final void setScrollY(int y) {
		int max = contentHeight - viewport.height;
		scrollY = Math.max(0, Math.min(y, max));
		for (int i = 0; i < children.size(); i++) {
			UiComponent child = (UiComponent) children.elementAt(i);
			child.bounds.spare = scrollY;
			child.tickFrame();
		}
		invalidate();
	}

	/** Deselects the focused child. */
	public final void clearFocus() {
		UiComponent old = focused;
		focused = null;
		if (null != old && old.selected) {
			old.setSelectedState(false, false);
		}
	}

	/** Removes every child and the focus. */
	public final void clearAll() {
		super.removeAllChildren();
		clearFocus();
	}

	/** A descendant was selected or deselected: it takes the focus and is scrolled into view. */
	protected void childSelectionChanged(UiComponent component) {
		if (component.selected) {
			UiComponent old = focused;
			focused = component;
			if (null != old && old != component && old.selected) {
				old.setSelectedState(false, false);
			}
			scrollIntoView(component);
		} else if (component == focused) {
			focused = null;
		}
	}

	private void scrollIntoView(UiComponent component) {
		int top = component.bounds.y - viewport.y;
		int bottom = top + component.bounds.height;
		int target = scrollY;
		if (bottom > scrollY + viewport.height) {
			target = bottom - viewport.height;
		}
		if (top < target) {
			target = top;
		}
		scrollTo(target);
	}

	/** Animates the scroll offset to y over 200 ms. */
	private void scrollBy(int dy) {
		scrollTo((scroller.active ? scrollTarget : scrollY) + dy);
	}

	private int scrollTarget;

	private void scrollTo(int y) {
		scrollTarget = y;
		if (y != scrollY) {
			scroller.start(new int[] {scrollY}, new int[] {y}, 200L, 10L, (byte) 1, this);
		}
	}

	public boolean handleEvent(GameInputCanvas canvas, int time) {
		if (super.handleEvent(canvas, time)) {
			return true;
		}
		boolean handled = false;
		DragTracker drag = canvas.getDragSnapshot();
		if (null != drag && drag.dragging && viewport.contains(new Rect(drag.startX, drag.startY, 1, 1))) {
			if (drag.started) {
				// the content follows the finger
				stopScroller();
				setScrollY(scrollY - drag.deltaY);
			} else {
				// released: fling on with the pointer's speed
				scrollBy(-drag.velocityY * 8);
			}
			handled = true;
		}
		int move = 0;
		if (canvas.consumeKeyPress(15) || canvas.consumeKeyPress(17)) {
			move = -1;
		} else if (canvas.consumeKeyPress(16) || canvas.consumeKeyPress(18)) {
			move = 1;
		}
		if (0 != move) {
			heldKey = move;
			holdTime = 0;
		} else if (-1 == heldKey && (canvas.isKeyDown(15) || canvas.isKeyDown(17))
				|| 1 == heldKey && (canvas.isKeyDown(16) || canvas.isKeyDown(18))) {
			// key repeat: a held key moves again each time the hold threshold passes
			holdTime += time;
			if (holdTime >= holdThreshold) {
				holdTime -= holdThreshold;
				move = heldKey;
			}
		} else {
			heldKey = 0;
		}
		if (0 != move) {
			moveFocus(move);
			handled = true;
		}
		return handled;
	}

	private void moveFocus(int direction) {
		Vector items = new Vector();
		collectInteractive(items);
		int index = items.indexOf(focused) + direction;
		if (null == focused && direction < 0) {
			index = items.size() - 1;
		}
		if (index >= 0 && index < items.size()) {
			((UiComponent) items.elementAt(index)).setSelected(true);
		} else {
			scrollBy(direction * SCROLL_STEP);
		}
	}

	public void onChanged(AnimationListener source) {
	}

	public void onChangedWithValues(AnimationListener source, int[] values) {
		if (scroller == source) {
			setScrollY(values[0]);
		}
	}

	public void paint(Graphics g) {
		paintItems(g);
	}

	/** Paints the children inside the viewport, shifted by the scroll offset, and the focus ring. */
	public final void paintItems(Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.clipRect(viewport.x, viewport.y, viewport.width, viewport.height);
		g.translate(0, -scrollY);
		for (int i = 0; i < children.size(); i++) {
			UiComponent child = (UiComponent) children.elementAt(i);
			if (child.visible) {
				child.paint(g);
			}
		}
		if (null != focused && focused.acceptsFocus()) {
			focused.paintBorder(g);
		}
		g.translate(0, scrollY);
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
