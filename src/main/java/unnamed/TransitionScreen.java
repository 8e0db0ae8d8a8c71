package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen that animates open from the center of its bounds to its full bounds
 * and closes back to the center. The state is 1 when closed, 2 while opening,
 * 3 when open and 4 while closing.
 */
public class TransitionScreen extends ScrollPane
                              implements CommandListener {
    /**
     * Starts closed (1), so paint draws nothing until show opens it.
     */
    private byte state = 1;
    private Tween animator = new Tween();
    private Rect snapshot = new Rect();

    private Command owner;
    private ScreenListener screenListener;
    private boolean notifyOpen = true;
    private boolean notifyClose = true;
    private boolean attached;
    private boolean drawBackground;
    private boolean roundCorners;
    private boolean registered;
    private boolean active;
    private ImageButton overlay;
    private boolean useAlt;
    private boolean enabled = true;

    /**
     * Creates a screen with the given bounds, frame options, owner command
     * and listener.
     */
    public TransitionScreen(Rect boundsSpec, int itemGap,
                      boolean drawBackground, boolean roundedCorners,
                      boolean enableWipeDrag,
                      Command owner, ScreenListener listener,
                      int holdThreshold) {
        super(itemGap, holdThreshold);
        this.drawBackground = drawBackground;
        this.roundCorners = roundedCorners;
        // registered is never cleared here, so opening always appends to the root and closing
        // always detaches.
        registered = true;
        this.owner = owner;
        screenListener = listener;
        bounds.setFrom(boundsSpec);
        snapshot.setFrom(boundsSpec);
        // Records which of the two renderer bounds setSize copies later.
        useAlt = boundsSpec.equalsRect(WidgetRenderer.copyLeftBounds());
    }

    /**
     * Adds this screen to the root and starts the opening animation.
     */
    public final void show() {
        // Appended before the animation starts so the growing frame is painted.
        if (registered) UiComponent.getRoot().append(this);
        animate(true);
    }

    /**
     * Closes the screen on key 22 when it is open and the key is not handled
     * by scrollTo. The event is always consumed.
     */
    public final boolean handleEvent(GameInputCanvas canvas, int parentX) {
        // Children get the event first. The event is always consumed, so nothing beneath the
        // screen receives it.
        if ( ! super.handleEvent(canvas, parentX)) {
            int key = 22;
            // While inactive, key 22 is left unconsumed because consumeKeyPress is never reached.
            if (active && canvas.consumeKeyPress(key) && ! scrollTo(key)) {
                close();
            }
        }
        return true;
    }

    public boolean onCommand(Command command) {
        // Both the owner command and the close button close the screen.
        if (command == owner || command == overlay) {
            close();
            return true;
        }
        return false;
    }

    /**
     * Called when an animation finishes. When the opening animation ends the
     * screen becomes open and lays out its content; when the closing animation
     * ends the screen becomes closed and restores its original bounds.
     */
    public final void onChanged(AnimationListener source) {
        if (animator == source) {
            if (2 == state) {
                state = 3;
                if (null != screenListener) {
                    screenListener.onScreenShown(this, notifyOpen);
                    // notifyOpen is true only for the first call after a new listener is set.
                    notifyOpen = false;
                }
                // Add the owner command as a child the first time only.
                if (null != owner && ! attached) {
                    owner.setListener(this);
                    super.append(owner);
                    attached = true;
                }
                // Layout waits until the animation has restored the full bounds.
                layoutItems(bounds, true);
                resetScroll();
                invalidateLayout();
                // The close button appears only while a callout is shown.
                active = WidgetRenderer.isCalloutShown();
                updateOverlay();
            } else {
                state = 1;
                if (registered) detach();
                if (null != screenListener) {
                    screenListener.onScreenHidden(this, notifyClose);
                    notifyClose = false;
                }
                // The closing animation ended at a zero-sized rectangle at the centre, so the
                // saved bounds are restored.
                bounds.setFrom(snapshot);
                active = false;
            }
            invalidate();
        } else {
            super.onChanged(source);
        }
    }

    protected boolean scrollTo(int key) {
        return false;
    }

    public final void onChangedWithValues(AnimationListener source, int[] data) {
        if (animator == source) {
            // data holds x, y, width and height, in the order passed to animator.start.
            bounds.setBounds(data[0], data[1], data[2], data[3]);
            invalidate();
        } else {
            super.onChangedWithValues(source, data);
        }
    }

    public final void paint(Graphics g) {
        // While opening or closing only the frame is drawn. Children appear only once fully open.
        if (1 == state) return;

        if (drawBackground) WidgetRenderer.drawOverlay(g);

        WidgetRenderer.drawFrame(g, bounds.x, bounds.y, bounds.width, bounds.height, roundCorners);

        if (3 == state) paintItems(g);
    }

    /**
     * Removes the children; with an owner set, trimChildren is used instead.
     */
    public final void removeAllChildren() {
        if (null != owner) trimChildren();
        else super.removeAllChildren();
    }

    public final void setOwner(Command owner) {
        this.owner = owner;
    }

    public final void setListener(ScreenListener listener) {
        // Setting the same listener again keeps the notify flags as they are.
        if (listener != this.screenListener) {
            this.screenListener = listener;
            notifyOpen = true;
            notifyClose = true;
        }
    }

    /**
     * Starts closing this screen and removes the close button.
     */
    public final void close() {
        stopScroller();
        animate(false);
        UiComponent.getRoot().removeChild(overlay);
        overlay = null;
        relayout();
    }

    public final void setSize(int width, int height) {
        // The arguments are ignored. The bounds become a copy of the renderer's left or right
        // bounds, per useAlt, and are saved for the end of closing.
        bounds = (useAlt)
                    ? WidgetRenderer.copyLeftBounds()
                    : WidgetRenderer.copyRightBounds();
        snapshot.setFrom(bounds);
        layoutItems(bounds, true);
        updateOverlay();
    }

    private void updateOverlay() {
        boolean added = false;

        // The button is created once and repositioned on later calls. It is appended to the root
        // only when created.
        if (active && enabled) {
            Image iconImage = WidgetRenderer.getCloseButtonImage();
            if (null == overlay) {
                added = true;
                overlay = new ImageButton(iconImage, this);
            }
            Point callout = WidgetRenderer.getCallout();
            overlay.bounds.x = callout.x;
            overlay.bounds.width = iconImage.getWidth();
            overlay.bounds.y = callout.y;
            overlay.bounds.height = iconImage.getHeight();
            if (added) UiComponent.getRoot().append(overlay);
        }
    }

    /**
     * Starts the opening animation when visibleSpec is true and the screen is
     * closed, or the closing animation when it is false and the screen is open
     * or opening.
     */
    private void animate(boolean visibleSpec) {
        int[] fromValues;
        int[] toValues;

        // An open request is ignored while animating. A close request restarts the animation from
        // the current, possibly partial, bounds.
        if (animator.active && visibleSpec) return;

        if ((visibleSpec && 1 == state) ||
            (!visibleSpec && 3 == state) ||
            (!visibleSpec && 2 == state)) {
            Point callout = new Point();
            // The shrink target is a zero-sized rectangle at the centre.
            bounds.getCenter(callout);
            int[] boundsValues = new int[]{bounds.x,bounds.y,bounds.width,bounds.height};
            int[] centerValues = new int[]{callout.x,callout.y,0,0};

            if (1 == state) {
                state = 2;
                fromValues = centerValues;
                toValues = boundsValues;
            } else {
                state = 4;
                fromValues = boundsValues;
                toValues = centerValues;
            }

            // Children are removed as closing starts so only the frame animates.
            if (4 == state) {
                active = false;
                removeAllChildren();
            }

            // The animation lasts 500 ms and updates every 10 ms.
            animator.start(fromValues, toValues, 500L, 10L, (byte) 1, this);
        }
    }
}
