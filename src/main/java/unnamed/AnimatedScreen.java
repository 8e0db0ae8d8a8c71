/*
 * Shows a framed, scrollable panel that grows out of its centre when opened and shrinks back into
 * it when closed. show and close both go through animate, which starts a Tween over the bounds.
 * Each Tween step lands in onChangedWithValues, and the end of the Tween lands in onChanged, which
 * moves the state on and tells the AnimatedScreenListener. The rest bounds are kept apart in
 * renderer, so the animation can overwrite bounds and they can be restored once the screen is
 * hidden. While the callout is shown, a close button sits on the root at the callout point until
 * close removes it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedScreen
  extends ScrollPane
  implements CommandHandler, CommandListener {

    // 1 = hidden, 2 = opening, 3 = shown, 4 = closing
    private byte state = (byte) 1;

    /**
     * Interpolates x, y, width and height between the centre point at zero size and the full
     * bounds; its four values are written straight into bounds.
     */
    private Tween transition = new Tween();

    /**
     * Rest bounds. Closing shrinks bounds to zero, so this copy is what bounds are reset to once
     * hidden, and setSize keeps it current.
     */
    private Rect renderer = new Rect();

    /**
     * Command whose activation closes the screen; it is appended as a child the first time an
     * opening animation ends.
     */
    private Command target;

    private AnimatedScreenListener screenListener;

    /**
     * Passed to onShow; true only for the first show after construction or after a different
     * listener is set.
     */
    private boolean initialNotify = true;

    /**
     * Passed to onHide under the same rule as initialNotify.
     */
    private boolean closeNotify = true;

    /**
     * Keeps the target from being appended again on later shows.
     */
    private boolean attached;

    private boolean clearBackground;

    private boolean transparent;

    private boolean active;

    private boolean closeButtonShown;

    private ImageButton closeButton;

    /**
     * True when the bounds given at construction equal the left bounds; setSize then takes the
     * left bounds rather than the right ones.
     */
    private boolean fullSize;

    private boolean drawBackground = true;

    public AnimatedScreen(Rect bounds, int itemGap, boolean fillBackground, boolean transparent, boolean fullSize, Command target, AnimatedScreenListener listener, int holdThreshold) {
        super(itemGap, holdThreshold);
        this.clearBackground = fillBackground;
        this.transparent = transparent;
        this.active = true;
        this.target = target;
        this.screenListener = listener;
        // bounds is what the Tween changes and renderer keeps the rest value, so both start from
        // the same rectangle.
        this.bounds.setFrom(bounds);
        this.renderer.setFrom(bounds);
        this.fullSize = bounds.equalsRect(WidgetRenderer.copyLeftBounds());
    }

    public final void show() {
        if (this.active) {
            // An active screen adds itself to the root before it animates, and onChanged detaches
            // it again once it is closed.
            UiComponent.getRoot().append(this);
        }
        this.animate(true);
    }

    /**
     * Returns true in every case, so no input passes to components behind the screen. Key code 22
     * closes the screen only when the parent left the event unused, the close button is shown and
     * consumesKey does not claim the key.
     */
    public final boolean dispatchInput(GameInputCanvas input, int flags) {
        if (!super.handleEvent(input, flags)) {

            if (this.closeButtonShown && input.consumeKeyPress(22) &&

                    !this.consumesKey(22)) {
                this.close();
                return true;
            }
        }

        return true;
    }

    /** Input from the component tree goes through dispatchInput. */
    public final boolean handleEvent(GameInputCanvas input, int flags) {
        return this.dispatchInput(input, flags);
    }

    public boolean handleCommand(Command src) {
        // The target command and the close button lead to the same closing animation.
        if ((src == this.target) || (src == this.closeButton)) {
            this.close();
            return true;
        }
        return false;
    }

    /** Commands from the target and the close button come in as CommandListener calls. */
    public boolean onCommand(Command src) {
        return this.handleCommand(src);
    }

    public final void onChanged(AnimationListener target) {
        if (this.transition == target) {
            // The Tween has ended. An opening animation (state 2) leaves the screen shown; any
            // other has been a closing one.
            if (2 == this.state) {
                this.state = 3;

                if (null != this.screenListener) {
                    this.screenListener.onShow(this, this.initialNotify);
                    this.initialNotify = false;
                }
                // The target is appended after the listener's onShow, so it comes after any items
                // the listener adds.
                if (null != this.target) {
                    if (!this.attached) {
                        this.target.setListener(this);
                        super.append(this.target);
                        this.attached = true;
                    }
                }
                // Items are laid out only now, against the final bounds, because paint skips them
                // until state 3.
                this.layoutItems(this.bounds, true);
                this.resetScroll();
                this.invalidateLayout();
                this.closeButtonShown = WidgetRenderer.isCalloutShown();
                this.updateCloseButton();
            } else {
                this.state = 1;

                if (this.active) {
                    this.detach();
                }

                if (null != this.screenListener) {
                    this.screenListener.onHide(this, this.closeNotify);
                    this.closeNotify = false;
                }
                // Closing shrank bounds to zero at the centre; restoring them lets the next open
                // grow back to full size.
                this.bounds.setFrom(this.renderer);
                this.closeButtonShown = false;
            }

            this.invalidate();
            return;
        }
        super.onChanged(target);
    }

    protected boolean consumesKey(int arg0) {
        return false;
    }

    public final void onChangedWithValues(AnimationListener target, int[] values) {
        if (this.transition == target) {
            this.bounds.setBounds(values[0], values[1], values[2], values[3]);

            this.invalidate();
            return;
        }
        super.onChangedWithValues(target, values);
    }

    public final void paint(Graphics g) {
        // A hidden screen draws nothing. While opening or closing, only the frame is drawn, at the
        // size the Tween has reached.
        if (1 == this.state) {
            return;
        }

        if (this.clearBackground) {
            WidgetRenderer.drawOverlay(g);
        }

        WidgetRenderer.drawFrame(g, this.bounds.x, this.bounds.y,
                this.bounds.width, this.bounds.height, this.transparent);

        if (3 == this.state) {
            super.paintItems(g);
        }
    }

    public final void removeAll() {
        if (null != this.target) {
            this.trimChildren();
        } else {
            super.removeAllChildren();
        }
    }

    /** Removing the children from outside follows removeAll. */
    public final void removeAllChildren() {
        this.removeAll();
    }

    public final void setTarget(Command target) {
        this.target = target;
    }

    public final void setListener(AnimatedScreenListener listener) {
        if (listener != this.screenListener) {
            this.screenListener = listener;
            this.initialNotify = true;
            this.closeNotify = true;
        }
    }

    public final void close() {
        this.stopScroller();
        this.animate(false);
        // The close button layer is dropped, so updateCloseButton builds a new one on the next
        // show.
        UiComponent.getRoot().removeChild(this.closeButton);
        this.closeButton = null;
        this.relayout();
    }

    private void animate(boolean open) {
        // A further open request during a running animation is ignored, but a close may still
        // interrupt an opening.
        if (this.transition.active && open) {
            return;
        }

        // Allowed moves are hidden to opening, and shown or opening to closing. A close during an
        // opening starts from the partial bounds reached so far and shrinks to their centre.
        if ((open && (1 == this.state)) ||
                (!open && (3 == this.state)) ||
                (!open && (state == 2))) {
            Point center = new Point();
            this.bounds.getCenter(center);

            int end[] = new int[] {
                    this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height
                };

            int start[] = new int[] {
                    center.x, center.y, 0, 0
                };

            if (1 == this.state) {
                this.state = 2;
            } else {
                this.state = 4;
                int swap[] = start;
                start = end;
                end = swap;
            }

            // The items are removed before the shrink, so only the frame animates.
            if (4 == this.state) {
                this.closeButtonShown = false;
                this.removeAll();
            }
            this.transition.start(start, end, 500, 10, (byte) 1, this);

        }
    }

    public final void setSize(int w, int h) {
        // w and h are not used. The size comes from the left or right bounds, chosen by fullSize,
        // and renderer follows so that a later close restores the new size.
        this.bounds = this.fullSize ? WidgetRenderer.copyLeftBounds() : WidgetRenderer.copyRightBounds();
        this.renderer.setFrom(this.bounds);

        this.layoutItems(this.bounds, true);
        this.updateCloseButton();
    }

    private void updateCloseButton() {
        // The button is created and put on the root once per show. Later calls only move it to the
        // callout point and size it to the image.
        if (this.closeButtonShown && this.drawBackground) {
            boolean rebuild = (this.closeButton == null);

            Image bg = WidgetRenderer.getCloseButtonImage();

            if (rebuild) {
                this.closeButton = new ImageButton(bg, this);
            }
            Point position = WidgetRenderer.getCallout();
            this.closeButton.bounds.x = position.x;
            this.closeButton.bounds.width = bg.getWidth();
            this.closeButton.bounds.y = position.y;
            this.closeButton.bounds.height = bg.getHeight();

            if (rebuild) {
                UiComponent.getRoot().append(this.closeButton);
            }
        }
    }
}
