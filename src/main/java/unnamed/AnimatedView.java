/*
 * Draws a callout that animates between a collapsed frame fitted around an owner component
 * (frameA) and an expanded frame built from a maximum width and height (frameB). expand and
 * dismiss start the Tween from the current size toward one of the two frames. Each step arrives in
 * onChangedWithValues, which moves curX and curY and repaints, and the end arrives in onChanged,
 * which rebuilds the children, lays them out in the frame reached and advances state. state goes
 * 0, 1, 2 when expanding and from 1 or 2 through 3 back to 0 when collapsing. An optional
 * CarouselMenu host scrolls alongside each move, and while active a close marker button sits on
 * the root component.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedView extends ScrollPane implements CommandListener {
    /**
     * 0 after reset or a finished collapse, 1 while expanding, 2 once expanded, 3 while
     * collapsing; expand starts only from 0 or 3, and dismiss only from 1 or 2.
     */
    private byte state = 0;
    private int level;
    private UiComponent owner;
    /**
     * Tween callbacks are told apart from the base class's by identity (timer == listener), so a
     * copy made by cloneInto holds this same Tween object.
     */
    private Tween timer = new Tween();
    private CarouselMenu host;
    /**
     * Collapsed frame, rebuilt around owner by alignToParent; frameB is the expanded frame,
     * rebuilt from the maximum size by placeFrame.
     */
    private Rect frameA = new Rect();
    private Rect frameB = new Rect();
    private int originX;
    private int originY;
    /**
     * mode and size feed layoutBounds, applyMode and drawArrowCallout; the public constructor and
     * reinitialize always set them to 32 and 10.
     */
    private int mode;
    private int size;
    /**
     * Width and height the callout is drawn at; reset sets them to frameA's size, and the tween
     * moves them toward the target frame.
     */
    private int curX;
    private int curY;
    public boolean drawCallout;
    public Command closeCommand;
    /**
     * True only after an expansion finishes while WidgetRenderer.isCalloutShown() returns true; it
     * gates the close marker and key 22 in handleEvent.
     */
    private boolean active;
    private ImageButton marker;

    public AnimatedView(UiComponent owner, int level, int maxWidth, int maxHeight, int originX, int originY, int want, int reserved, int seriesLen, Command closeCommand, CarouselMenu host, boolean cacheFlag, int gap) {
        super(6, gap);

        this.level = level;
        this.owner = owner;
        this.originX = originX;
        this.originY = originY;
        mode = 32;
        size = 10;
        this.host = host;
        this.closeCommand = closeCommand;
        drawCallout = true;
        // Registering here routes closeCommand's commands to onCommand.
        this.closeCommand.setListener((CommandListener) this);

        // originX, originY, mode and size are set above because both frame calculations read them;
        // reset lays out in frameA, so it has to come last.
        placeFrame(frameB, maxWidth, maxHeight);
        alignToParent(frameA, owner, level);
        reset();
    }

    /**
     * Used by cloneInto; the timer, frames and command are stored as given, so the copy works on
     * the same objects as this view.
     */
    private AnimatedView(int level, UiComponent owner, Tween timer, CarouselMenu host, Rect frameA, Rect frameB, int originX, int originY, int mode, int size, int curX, int curY, boolean drawCallout, Command closeCommand, int gap, int alignment) {
        super(gap, alignment);

        this.level = level;
        this.owner = owner;
        this.timer = timer;
        this.host = host;
        this.frameA = frameA;
        this.frameB = frameB;
        this.originX = originX;
        this.originY = originY;
        this.mode = mode;
        this.size = size;
        this.curX = curX;
        this.curY = curY;
        this.drawCallout = drawCallout;
        this.closeCommand = closeCommand;
    }

    /**
     * Copies rect into bounds and adds size along one axis. With mode 32, size 10 and a 100x40
     * rect, the bounds become 100x50 at the rect's position; mode 4 instead adds 10 to the width
     * and moves x to originX, and mode 16 adds to the height and moves y to originY.
     */
    private void applyMode(Rect rect) {
        bounds.setFrom(rect);

        if (mode == 4 || mode == 8) {
            bounds.width += size;

            if (mode == 4) {
                bounds.x = originX;
            }
        } else {
            bounds.height += size;
            if (mode == 16) {
                bounds.y = originY;
            }
        }
    }

    private void placeFrame(Rect frame, int maxWidth, int maxHeight) {
        {
            WidgetRenderer.layoutBounds(originX, originY, maxWidth, maxHeight, size, mode, frame);
        }
    }

    /**
     * Lets the parent recompute its bounds with tick(level), copies them, grows them with
     * expandBorder(8, 24), and then has layoutBounds place a frame of that size relative to the
     * origin.
     */
    private void alignToParent(Rect frame, UiComponent parent, int level) {
        parent.tick(level);
        frame.setFrom(parent.bounds);
        frame.expandBorder(8, 24);
        WidgetRenderer.layoutBounds(originX, originY, frame.width, frame.height, size, mode, frame);
    }

    /**
     * Returns to the collapsed layout at once, without animation.
     */
    private synchronized void reset() {
        state = 0;
        // stopBase reaches the base class's removeAllChildren, since this class overrides it to
        // call clearAll.
        stopBase();
        append(owner);
        applyMode(frameA);
        layoutItems(frameA, true);
        resetScroll();
        // Setting curX and curY to frameA's size makes the callout draw at the collapsed size and
        // gives the next expand its starting point.
        curX = frameA.width;
        curY = frameA.height;
        invalidate();
    }

    public final synchronized void expand() {
        Tween currentTimer;
        if (!(currentTimer = timer).active && (0 == state || 3 == state)) {
            Tween hostAnimator;
            CarouselMenu carousel;
            // The host scroll starts only when the host's scrollAnimator is idle; this view's own
            // tween starts either way.
            if (null != host && !(hostAnimator = (carousel = host).scrollAnimator).active) {
                int[] from;
                (from = new int[1])[0] = 0;
                int[] to;
                (to = new int[1])[0] = carousel.contentTop;
                carousel.scrollAnimator.start(from, to, 500L, 10L, (byte) 1, carousel);
            }


            state = 1;
            int[] start;
            (start = new int[2])[0] = curX;
            start[1] = curY;
            int[] end;
            (end = new int[2])[0] = frameB.width;
            end[1] = frameB.height;
            // Passing this as the listener routes every step to onChangedWithValues and the end to
            // onChanged.
            timer.start(start, end, 500L, 10L, (byte) 1, this);
        }
    }

    public final boolean handleEvent(GameInputCanvas keys, int code) {
        boolean handled;
        // super gets the key first; the view closes only on an unhandled key 22 while active.
        if (!super.handleEvent(keys, code) && active && keys.consumeKeyPress(22)) {
            dismiss();
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    public final synchronized boolean isIdle() {
        if (0 == state) {
            return true;
        }
        return false;
    }

    /**
     * Only closeCommand and the close marker close the view. Other commands return false so that the
     * caller can handle them.
     */
    public final synchronized boolean onCommand(Command cmd) {
        if (cmd != closeCommand && cmd != marker) {
            return false;
        }

        stopScroller();
        dismiss();
        return true;
    }

    /**
     * Runs when the tween ends. Expanding settles into state 2 and adds closeCommand. Collapsing
     * returns to state 0 and restores owner if no children remain.
     */
    public final synchronized void onChanged(AnimationListener listener) {
        if (timer == listener) {
            Rect frame = null;
            // Children are cleared first so that each branch rebuilds the child list from nothing.
            stopBase();
            Rect rect;
            if (1 == state) {
                state = 2;

                rect = frameB;

                if (null != host) {
                    host.enterEditing(this);
                }

                append(closeCommand);
                // invalidateLayout lays out in the last frame, so the expanded one is set first.
                layoutItems(frameB, true);
                invalidateLayout();
                // active is read once per expansion; updateMarker creates and places the close
                // marker only when it is true.
                active = WidgetRenderer.isCalloutShown();
                updateMarker();
            } else {

                state = 0;

                rect = frameA;

                if (null != host) {
                    host.exitEditing(this);
                }

                if (children.isEmpty()) {
                    append(owner);
                }

                clearFocus();
                active = false;
            }

            frame = rect;

            if (null != frame) {
                // The children are laid out in the frame reached before applyMode sets bounds from
                // it; then scrolling and painting are reset.
                layoutItems(frame, true);
                applyMode(frame);
                resetScroll();
                invalidate();
            }
        } else {
            super.onChanged(listener);
        }
    }

    public final void onChangedWithValues(AnimationListener listener, int[] values) {
        if (timer == listener) {
            // values holds the tween's current width, then its height, in the same order as the
            // start and end arrays built in expand and dismiss.
            curX = values[0];
            curY = values[1];
            invalidate();
        } else {
            super.onChangedWithValues(listener, values);
        }
    }

    public final void paint(Graphics graphics) {
        AnimatedView self = this;
        if (!visible) {
            return;
        }

        if (self.drawCallout) {
            WidgetRenderer.drawArrowCallout(graphics, originX, originY, curX, curY, size, mode, true, null);
        }

        Tween currentTimer;
        // Children are painted only while the tween is idle, so during either animation only the
        // callout outline shows, at curX by curY.
        if (!(currentTimer = self.timer).active) {
            paintItems(graphics);
        }
    }

    /**
     * Public removal only calls clearAll; the internal paths use stopBase instead.
     */
    public final synchronized void removeAllChildren() {
        clearAll();
    }

    private synchronized void stopBase() {
        super.removeAllChildren();
    }

    public final void reinitialize(UiComponent owner, int level, int maxWidth, int maxHeight, int originX, int originY, int want, int reserved, int seriesLen) {
        super.setSize(maxWidth, maxHeight);
        super.setItemGap(6);
        this.level = level;
        this.owner = owner;
        this.originX = originX;
        this.originY = originY;
        mode = 32;
        size = 10;

        placeFrame(frameB, maxWidth, maxHeight);
        alignToParent(frameA, owner, level);
        // An animation in progress is finished at once: state 1 runs onChanged and ends in state
        // 2, while state 3 is set to 0 and onChanged takes its collapse branch.
        if (state == 1) {
            timer.reset();
            onChanged(timer);
        } else if (state == 3) {
            timer.reset();
            state = 0;
            onChanged(timer);
        }

        // After that, state 0 gets the collapsed layout, and state 2 keeps the expanded one,
        // redrawn at the new maximum size.
        if (state == 0) {
            reset();
        } else {
            curX = maxWidth;
            curY = maxHeight;

            layoutItems(frameB, true);

            bounds = new Rect(frameB);
        }

        updateMarker();
    }

    /**
     * Does nothing unless active. The ImageButton is built once and added to the root only when it
     * is created; every call moves it to WidgetRenderer.getCallout() and sizes it to the close
     * image.
     */
    private void updateMarker() {
        boolean newlyMade = false;
        if (active) {
            Image closeImg = WidgetRenderer.getCloseButtonImage();
            if (null == marker) {
                newlyMade = true;
                marker = new ImageButton(closeImg, this);
            }

            Point pt = WidgetRenderer.getCallout();
            marker.bounds.x = pt.x;
            marker.bounds.width = closeImg.getWidth();

            marker.bounds.y = pt.y;
            marker.bounds.height = closeImg.getHeight();

            if (newlyMade) {
                UiComponent rootResult = UiComponent.getRoot();
                rootResult.append(marker);
            }

        }
    }

    public final  synchronized void refresh() {
        reset();
    }

    /**
     * Replaces owner and recomputes frameA; the children are rebuilt only when idle, so an
     * expanded or animating view keeps its current content for now.
     */
    public final synchronized void insertChild(UiComponent component, int level) {
        this.level = level;
        owner = component;
        alignToParent(frameA, component, level);

        if (isIdle()) {
            this.reset();
        }
    }

    public final synchronized void dismiss() {
        Tween currentTimer;
        // A collapse starts from state 1 or 2 only while the tween is idle; the host scrolls back
        // from contentTop to 0, the reverse of expand.
        if (!(currentTimer = timer).active && (2 == state || 1 == state)) {
            Tween hostAnimator;
            CarouselMenu carousel;
            if (null != host && !(hostAnimator = (carousel = host).scrollAnimator).active) {
                int[] from;
                (from = new int[1])[0] = carousel.contentTop;
                int[] to;
                (to = new int[1])[0] = 0;
                carousel.scrollAnimator.start(from, to, 500L, 10L, (byte) 1, carousel);
            }


            stopBase();

            (getRoot()).removeChild(marker);
            marker = null;
            active = false;

            state = 3;

            int[] start;
            (start = new int[2])[0] = curX;
            start[1] = curY;
            int[] end;
            (end = new int[2])[0] = frameA.width;
            end[1] = frameA.height;
            timer.start(start, end, 500L, 10L, (byte) 1, this);
            relayout();
        }
    }

    /**
     * A null target gets a new view through the private constructor, an AnimatedView target has
     * its fields overwritten, and any other target gets only the base class's cloneInto. Frames,
     * timer and host are shared, not copied.
     */
    public final Object cloneInto(Object target) {
        if (target == null) {
            target = new AnimatedView(level, owner, timer, host, frameA, frameB, originX, originY, mode, size, curX, curY, drawCallout, closeCommand, getItemGap(), getHoldThreshold());
        } else if (target instanceof AnimatedView) {
            AnimatedView copy;
            (copy = (AnimatedView) target).level = level;
            copy.owner = owner;
            copy.timer = timer;
            copy.host = host;
            copy.frameA = frameA;
            copy.frameB = frameB;
            copy.originX = originX;
            copy.originY = originY;
            copy.mode = mode;
            copy.size = size;
            copy.curX = curX;
            copy.curY = curY;
            copy.drawCallout = drawCallout;
            copy.closeCommand = closeCommand;
        }

        super.cloneInto(target);
        return target;
    }

    /**
     * Once closeCommand is inside, new components go before the last child, which keeps closeCommand at
     * the end.
     */
    public final boolean append(UiComponent component) {
        return containsDescendant(closeCommand) ? insertBeforeLast(component) : super.append(component);
    }

}
