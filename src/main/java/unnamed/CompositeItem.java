/*
 * Wraps an ImageTextItem as a navigable list entry that intercepts the view's input through score,
 * reporting taps and key 14 to a shared NavigationListener along with this item's index; children
 * form a tree that receives the same listener.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class CompositeItem implements Scorer {
    public UiComponent view;
    public Vector children;
    private int index;
    private NavigationListener listener;

    /**
     * Sets the listener on this item and recursively on every descendant, so the children vector
     * must hold only CompositeItem instances.
     */
    public final void setListener(NavigationListener item) {
        listener = item;
        for (int i = 0; i < children.size(); i++)
            ((CompositeItem) children.elementAt(i))
                    .setListener(item);

    }

    public CompositeItem(TextFont font, String label, Image icon,
            int labelWidth, int index) {
        view = new ImageTextItem(font, label, icon,
                labelWidth);
        // Routes the view's input to score.
        view.interceptor = this;
        children = new Vector();
        this.index = index;
    }

    public final void addChild(CompositeItem child) {
        children.addElement(child);
    }

    /**
     * Returns 3 when the input was acted on and 2 when it was left alone; a tap inside boundary is
     * checked before selection, so it works on unselected items too.
     */
    public final int score(GameInputCanvas states, UiComponent boundary) {
        // Intercept and consume taps consistently if they don't miss.
        DragTracker drag;
        if (null != (drag = states.getDragSnapshot())) {
            if (drag.isTap() && boundary.handlePointer(drag)) {
                if (listener != null) {
                    listener.navigateTo(this, index);
                }
                return 3;
            }
        }
        // Keys are only handled while the view is selected.
        if (!view.selected) {
            return 2;
        }
        // Intercept key 14 presses consistently.
        if (states.consumeKeyPress(14)) {
            if (listener != null) {
                listener.navigateTo(this, index);
            }
            return 3;
        }
        // Keys 17 and 18 are consumed without further action.
        else if (states.consumeKeyPress(17)) {
            return 3;
        } else if (states.consumeKeyPress(18)) {
            return 3;
        }
        return 2;
    }
}
