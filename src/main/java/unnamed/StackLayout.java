/*
 * Lays out its children left to right in one row, dividing the suggested width evenly or by
 * per-child weights, and sizes itself to the tallest child. tick computes positions and widths,
 * tickFrame re-aligns children vertically each frame, and paint, setLayer and deselection are
 * passed on to the children.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class StackLayout extends UiComponent {

	private short[] weights;
	private short[] minSizes;
	private int gap;

	public StackLayout() {
		weights = null;
		minSizes = null;
	}

	protected final void tick(int suggestedWidth) {

		if (children.isEmpty()) {
			return;
		}
		// The even share counts invisible children too: a width of 100 across 3 children gives 33
		// each, leaving 1 pixel unused.
		int cmpWidth = suggestedWidth / children.size();
		int childWidth = cmpWidth;
		int childHeight = 0;
		int currX = bounds.x;
		UiComponent cmp = null;
		int availableWidth = suggestedWidth;
		for (int i = 0, size = children.size(); i < size; i++) {
			cmp = (UiComponent) children.elementAt(i);
			if (cmp.visible) {
				cmp.bounds.x = currX;
				cmp.bounds.y = bounds.y;
				if (null != weights) {
					// Weights are absolute widths indexed by child position; a last child weighted
					// 0 takes what is left, so weights {40, 0} at width 100 give widths 40 and 60.
					childWidth = weights[i];
					availableWidth -= childWidth;
					if (0 == childWidth && i == children.size() - 1) {
						childWidth = availableWidth;
					}
				}
				cmp.tick(childWidth);
				if (childHeight < cmp.bounds.height) {
					childHeight = cmp.bounds.height;
				}
				currX += childWidth;
			}
		}
		bounds.width = suggestedWidth;
		bounds.height = childHeight;
		int max = 0;
		// max includes invisible children, unlike childHeight above.
		for (int i = 0; i < children.size(); i++) {
			if (((UiComponent) children.elementAt(i)).bounds.height > max) {
				max = ((UiComponent) children.elementAt(i)).bounds.height;
			}
		}
		for (int i = 0; i < children.size(); i++) {
			if (((UiComponent) children.elementAt(i)).bounds.height < max) {
				UiComponent comp = (UiComponent) children.elementAt(i);
				comp.bounds.y += gap;
			}
		}
	}

	public final void tickFrame() {
		UiComponent comp = null;
		for (int i = 0, size = children.size(); i < size; i++) {
			comp = (UiComponent) children.elementAt(i);
			comp.bounds.y = bounds.y;
			if (comp.bounds.height < bounds.height) {
				comp.bounds.y += gap;
			}
			comp.bounds.spare = bounds.spare;
			comp.tickFrame();
		}
	}

	public final void paint(Graphics g) {
		UiComponent cmp = null;
		for (int i = 0; i < children.size(); i++) {
			cmp = (UiComponent) children.elementAt(i);
			if (cmp.visible) {
				cmp.paint(g);
			}
		}
	}

	/**
	 * Height is ignored; the layout's height always comes from its tallest visible child.
	 */
	public final void setSize(int width, int height) {
		this.tick(width);
	}

	public final void setLayer(int layer) {
		UiComponent cmp = null;
		for (int i = 0, size = children.size(); i < size; i++) {
			cmp = (UiComponent) children.elementAt(i);
			cmp.setLayer(layer);
		}
		super.setLayer(layer);
	}

	public final void setWeights(short[] weights) {
		this.weights = weights;
	}

	/**
	 * Deselects every interactive child, whatever comp was removed.
	 */
	protected final void onRemoved(UiComponent comp) {
		for (int i = 0; i < children.size(); i++) {
			if (((UiComponent) children.elementAt(i)).isInteractive()) {
				((UiComponent) children.elementAt(i)).setSelectedState(false,
						false);
			}
		}
	}

}
