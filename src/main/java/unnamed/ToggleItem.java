/*
 * currentImage is the only state. getValue maps it back to onValue or offValue, setValue picks it
 * without asking anyone, and handleEvent changes it from key or tap input. A change made in
 * handleEvent goes to the Filter, which can veto it. After any change, kept or vetoed, the parent
 * is laid out again because the image size may differ.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Binary toggle widget that swaps between "yes" and "no" images.
 */
public final class ToggleItem extends UiComponent {
    private Image onImage;
    private Image offImage;
    private Image currentImage;
    private int onValue;
    private int offValue;
    private Filter listener;

    public ToggleItem(Image onImage, Image offImage, int onValue, int offValue, Filter listener) {
        this.onImage = onImage;
        this.offImage = offImage;
        this.onValue = onValue;
        this.offValue = offValue;
        this.listener = listener;

        // set a default
        currentImage = onImage;
    }

    /**
     * Centers the image in the offered width and clips it: width 100 and a 40-pixel image add 30
     * to x with width 40, while width 30 adds -5 with width 30.
     */
    protected final void tick(int width) {
        int w = currentImage.getWidth();
        bounds.x += (width - w) >> 1;
        bounds.width = (width < w ? width : w);
        bounds.height = currentImage.getHeight();
    }

    protected final boolean isInteractive() {
        return true;
    }

    public final int getValue() {
        if (currentImage == onImage) {
            return onValue;
        }
        return offValue;
    }

    public final boolean handleEvent(GameInputCanvas keyState, int elapsed) {
        if (super.handleEvent(keyState, elapsed)) {
            return true;
        }

        DragTracker drag = keyState.getDragSnapshot();
        // A tap on an unselected item selects it and also flips it in the same event.
        boolean touched = (null != drag && drag.isTap() && handlePointer(drag));

        if (!selected && touched) {
            setSelected(true);
        }

        if (!selected) {
            return false;
        }

        boolean hasChanged = false;

        Image oldImage = currentImage;

        // Only one input is consumed per event: key 17 forces the on image, 18 the off image, and
        // 14 or a tap flips it.
        if (keyState.consumeKeyPress(17)) {
            currentImage = onImage;

        } else if (keyState.consumeKeyPress(18)) {
            currentImage = offImage;

        } else if (keyState.consumeKeyPress(14) || touched) {
            currentImage = (currentImage == onImage ? offImage : onImage);
        }

        // local reference
        Filter listener;
        // The listener is read under this item's monitor and then called outside it.
        synchronized (this) {
            listener = this.listener;
        }

        hasChanged = (oldImage != currentImage);
        if (hasChanged) {
            if (null != listener) {
                hasChanged = listener.accept(this);
                if (!hasChanged) {
                    // go back to old image
                    currentImage = oldImage;
                }
            }

            // take into account that the item width may have changed:
            relayoutParent();
        }

        return hasChanged;
    }

    public final void paint(Graphics graphics) {
        WidgetRenderer.drawImageClipped(graphics, currentImage, bounds);
    }

    public final void setSize(int width, int height) {
        tick(width);
    }

    public final void setValue(int value) {
        // Any value other than onValue shows the off image, and the listener is not consulted.
        currentImage = (value == onValue ? onImage : offImage);

        // take into account that the item width may have changed:
        relayoutParent();
    }

}
