/*
 * Horizontal icon carousel drawn in a bar that slides up from the bottom of its bounds, with a
 * text panel for the selected item. handleEvent runs a byte state machine: 0 hidden, 1 sliding in,
 * 2 just opened, 4 step animation or waiting to resume, 5 browsing, 6 editing in the panel, 7 open
 * with no items, 8 dragging, 3 sliding out. Three Tweens report each frame through
 * onChangedWithValues, which moves itemY, scrollOffset or dragOffset. onChanged then finishes a
 * slide or a step and updates selectedIndex. tick or setSize must run before events or painting,
 * because they create headerBar and contentPanel. appContext receives item ids on selection and
 * editing, and a call when the bar has opened.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CarouselMenu extends UiComponent implements ChangeListener {
    /**
     * Index into items. It is kept in range by wrapIndex after every move.
     */
    public int selectedIndex;
    /**
     * Height of the header bar: the item tile height plus 8 pixels.
     */
    public int contentTop;
    /**
     * Top edge of the bar. It moves between the closed and open positions while the vertical tween
     * runs.
     */
    private int itemY;
    /**
     * Horizontal pixel shift of the icon strip during a step animation or a drag. It returns to 0
     * when the move ends.
     */
    private int scrollOffset;
    private int itemGap = 16;
    /**
     * Vertical shift of the icons, fed only by scrollAnimator.
     */
    private int dragOffset;
    /**
     * Milliseconds a direction or soft key has been held since its last fresh press. Once past
     * holdThreshold, the key repeats on every event.
     */
    private int rightHoldMs;
    private int leftHoldMs;
    private int softKeyLeftHoldMs;
    private int softKeyRightHoldMs;
    private int holdThreshold;
    /**
     * Current stage of the state machine, using the codes listed at the top of the file.
     */
    public byte state = 0;
    /**
     * Queued steps. While this is non-zero, handleEvent ignores input and advances the queue one
     * stage per call.
     */
    private byte pendingSteps;
    /**
     * Set when the open slide finishes, so that the next event moves state 4 on to browsing.
     */
    private boolean pendingResume;
    /**
     * Direction of the running step animation. It decides whether onChanged lowers or raises
     * selectedIndex.
     */
    private boolean scrollLeft;
    private Tween verticalAnimator = new Tween();
    private Tween horizontalAnimator = new Tween();
    public Tween scrollAnimator = new Tween();
    private TextFont textMeasurer;
    private TileSheet itemSprite;
    private TileSheet highlightFrame;
    private OffscreenBuffer headerBar;
    private AnimatedView contentPanel;
    public Vector items = new Vector();
    public MainCanvas appContext;
    private int anchorX;
    private int anchorY;
    /**
     * Number of items a tap asked to jump. 0 means a single step, and it is cleared when the step
     * animation ends.
     */
    private int scrollSteps = 0;
    /**
     * Remaining drag speed in pixels per event after the finger lifts. Friction wears it down
     * toward 0.
     */
    private int momentum = 0;

    private CarouselMenu(TextFont measurer, TileSheet sprite, TileSheet frame, int x, int y, int width, int height, int anchorXIn, int anchorYIn, byte mode, MainCanvas listener, int holdThresholdIn) {
        textMeasurer = measurer;
        itemSprite = sprite;
        highlightFrame = frame;
        this.appContext = listener;
        anchorX = anchorXIn;
        anchorY = anchorYIn;
        this.holdThreshold = holdThresholdIn;
        pendingSteps = 0;
        // The header is 8 pixels taller than an item tile, leaving room for the 4-pixel icon
        // inset.
        this.contentTop = itemSprite.tileHeight + 8;
        bounds.setBounds(x, y, width, height);
    }

    public CarouselMenu(TextFont measurer, TileSheet sprite, TileSheet frame, int x, int y, int width, int height, int anchorXIn, int anchorYIn, MainCanvas listener, int unused) {
        // Delegates with the menu placed at 0,0, mode 0 and a hold threshold of 300 ms.
        this(measurer, sprite, frame, 0, 0, width, height, anchorXIn, anchorYIn, (byte) 0, listener, 300);
    }

    public final synchronized void addItem(int id, String text, int normalIcon, int selectIcon) {
        // Ids must be unique. A duplicate throws before anything is added, so the list is left
        // unchanged.
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (id == ((CarouselItem) items.elementAt(i)).id) {
                throw new RuntimeException();
            }
        }
        items.addElement(new CarouselItem(id, text, normalIcon, selectIcon));
    }

    /**
     * Rebuilds the header buffer and the label panel for the new width. An empty list has no
     * index to wrap, so the selection falls back to 0.
     */
    protected final void tick(int width) {
        bounds.width = width;
        // The header gradient is drawn once into an offscreen buffer here, and paint only copies
        // it.
        headerBar = new OffscreenBuffer(width, contentTop);
        WidgetRenderer.drawGradientBar(headerBar.graphics, 0, 0, headerBar.image.getWidth(), headerBar.image.getHeight(), anchorX, anchorY, 3);
        int frameTop = 4 + highlightFrame.tileHeight;
        int panelWidth = bounds.width - 32;
        int panelHeight = bounds.height - frameTop - 10 - 16;
        // The panel is centred horizontally and sits one frame height, plus 4 pixels, above the
        // bottom edge.
        int panelX = bounds.x + (bounds.width >> 1);
        int panelY = bounds.getBottom() - frameTop;
        String text = "";
        Object placeholder = null;
        int spare = 0;
        this.selectedIndex = items.isEmpty() ? 0 : wrapIndex(this.selectedIndex);
        if (!items.isEmpty()) {
            CarouselItem item = (CarouselItem) items.elementAt(this.selectedIndex);
            text = item.text;
        }
        TextItem label = new TextItem(textMeasurer, text, 1);
        int labelWidth = measureItemWidth(text);
        // The panel is created and appended on the first call only; later calls reuse it with new
        // geometry.
        if (contentPanel == null) {
            PaintStyle style = new PaintStyle(WidgetRenderer.getCloseButtonImage());
            contentPanel = new AnimatedView(label, labelWidth, panelWidth, panelHeight, panelX, panelY, 10, 32, 6, style, this, true, holdThreshold);
            append(contentPanel);
        } else {
            contentPanel.reinitialize(label, labelWidth, panelWidth, panelHeight, panelX, panelY, 10, 32, 6);
        }
        // The closed bar lies highlightFrame.tileHeight + 4 pixels below the open one. When open,
        // its bottom row is at bounds.getBottom(). Any state other than hidden snaps the bar
        // straight to the open position.
        itemY = bounds.getBottom() + 1 + highlightFrame.tileHeight + 4 - headerBar.image.getHeight();
        if (this.state != 0) {
            itemY = bounds.getBottom() + 1 - headerBar.image.getHeight();
        }
    }

    public final boolean openPanel() {
        // The panel can be opened from browsing only.
        if (5 == state) {
            contentPanel.expand();
            return true;
        }
        return false;
    }

    /**
     * Width of count tiles with a gap between each pair. For example, 3 tiles 40 wide with a
     * 16-pixel gap give 120 + 32 = 152.
     */
    private int itemSpan(int count, int gap) {
        return count * itemSprite.tileWidth + (count - 1) * gap;
    }

    private int measureItemWidth(String s) {
        // Text wider than the menu is capped at the menu width, and 32 pixels of padding are
        // added. For example, text 500 wide in a 240-wide menu gives 272.
        int width = textMeasurer.stringWidth(s);
        if (bounds.width < width) {
            width = bounds.width;
        }
        return width + 32;
    }

    public final synchronized boolean handleEvent(GameInputCanvas keys, int deltaTime) {
        if (this.interceptor != null) {
            int result = this.interceptor.score(keys, this);
            // Bit 2 of the interceptor's score means it has decided, and bit 1 is then the value
            // to return.
            boolean handled = (result & 2) == 2;
            boolean consumed = (result & 1) == 1;
            if (handled) {
                return consumed;
            }
        }
        boolean tapLeft = false;
        boolean tapRight = false;
        Object placeholder = null;
        SharedInstance.getInstance();
        DragTracker action = keys.getDragSnapshot();
        if (action != null) {
            // While browsing, holding longer than 500 ms or dragging inside the bar starts drag
            // scrolling, state 8.
            if ((action.elapsed > 500L || action.dragging) && handlePointer(action) && action.started && state == 5) {
                state = 8;
            }
            // A tap beside the centre frame jumps several items at once. For example, with width
            // 240, a 48-wide frame and a step of 40 + 16: the frame spans 96 to 144, and a tap at
            // x 20 gives 76 / 56 + 1 = 2 steps left.
            if (action.isTap() && state == 5 && handlePointer(action)) {
                int frameLeft = bounds.width / 2 - highlightFrame.tileWidth / 2;
                int frameRight = bounds.width / 2 + highlightFrame.tileWidth / 2;
                int step = itemSprite.tileWidth + itemGap;
                if (action.lastX < frameLeft) {
                    scrollSteps = Math.abs(action.lastX - frameLeft) / step + 1;
                    tapLeft = true;
                } else if (action.lastX > frameRight) {
                    scrollSteps = (action.lastX - frameRight) / step + 1;
                    tapRight = true;
                }
            }
        }
        // A queued step overrides input. From 0 it slides in, from 2 it settles, from 4 it
        // resumes, and from 5 it selects the current item. The event is always reported as
        // consumed.
        if (0 != pendingSteps) {
            switch (state) {
                case 0:
                    beginSlide(true, false);
                    break;
                case 2:
                    --pendingSteps;
                    returnToList();
                    break;
                case 4:
                    resumeFromPause();
                    break;
                case 5:
                    --pendingSteps;
                    handleDirectionKeys(true, false, false);
                    break;
                default:
                    break;
            }
            return true;
        } else if (state == 6) {
            contentPanel.handleEvent(keys, deltaTime);
        } else {
            boolean centerTap = false;
            if (action != null && action.isTap() && handlePointer(action)) {
                centerTap = action.lastX > bounds.width / 2 - highlightFrame.tileWidth / 2 && action.lastX < bounds.width / 2 + highlightFrame.tileWidth / 2;
            }
            // When hidden, a tap anywhere counts as select and opens the bar.
            if (state == 0) {
                centerTap = action != null && action.isTap();
            }
            boolean down = keys.consumeKeyPress(14) || centerTap;
            boolean left;
            // A fresh press resets the hold timer. While the key stays down the timer adds
            // deltaTime, and past holdThreshold the key fires on every event. For example, with a
            // 300 ms threshold and 50 ms frames, repeats start on the seventh held frame.
            if ((left = keys.consumeKeyPress(17) || tapLeft) && !keys.isKeyReleased(17)) {
                leftHoldMs = 0;
            } else if (keys.isKeyDown(17)) {
                leftHoldMs += deltaTime;
                if (leftHoldMs > holdThreshold) {
                    left = true;
                }
            }
            boolean right;
            if ((right = keys.consumeKeyPress(18) || tapRight) && !keys.isKeyReleased(18)) {
                rightHoldMs = 0;
            } else if (keys.isKeyDown(18)) {
                rightHoldMs += deltaTime;
                if (rightHoldMs > holdThreshold) {
                    right = true;
                }
            }
            boolean start;
            if ((start = keys.consumeKeyPress(15)) && !keys.isKeyReleased(15)) {
                softKeyLeftHoldMs = 0;
            } else if (keys.isKeyDown(15)) {
                softKeyLeftHoldMs += deltaTime;
            }
            boolean softRight;
            if ((softRight = keys.consumeKeyPress(16)) && !keys.isKeyReleased(16)) {
                softKeyRightHoldMs = 0;
            } else if (keys.isKeyDown(16)) {
                softKeyRightHoldMs += deltaTime;
                if (softKeyRightHoldMs > holdThreshold) {
                    softRight = true;
                }
            }
            // While browsing, a tap outside the bar acts like the dismiss key and closes the bar.
            if (state == 5) {
                softRight |= action != null && action.isTap() && !handlePointer(action);
            }
            switch (state) {
                case 2:
                    returnToList();
                    break;
                case 4:
                    resumeFromPause();
                    break;
                case 5:
                    handleDirectionKeys(down, left, right);
                    // Closing waits until the panel is idle.
                    if (softRight && contentPanel.isIdle()) {
                        beginSlide(down, softRight);
                    }
                    break;
                case 8:
                    // Drag scrolling with momentum that decays over time
                    int delta = deltaTime;
                    GameInputCanvas ks = keys;
                    CarouselMenu menu = this;
                    SharedInstance.getInstance();
                    DragTracker drag = ks.getDragSnapshot();
                    int span = (menu.itemSprite.tileWidth << 1) + menu.itemGap;
                    int velocity = menu.momentum;
                    // With the finger down, the strip follows twice the finger movement. After
                    // release, half the release speed becomes momentum. If that is zero, the strip
                    // snaps back: an offset past half a span moves one item, e.g. span 96 and
                    // offset -60 move selectedIndex up by 1.
                    if (drag != null && drag.started) {
                        velocity = drag.deltaX << 1;
                        menu.momentum = 0;
                    } else if (menu.momentum == 0) {
                        if (drag != null) {
                            menu.momentum = velocity = drag.velocityX >> 1;
                        }
                        if (menu.momentum == 0) {
                            if (Math.abs(menu.scrollOffset) > span / 2) {
                                menu.selectedIndex = menu.wrapIndex(menu.selectedIndex - (menu.scrollOffset < 0 ? -1 : 1));
                            }
                            menu.scrollOffset = 0;
                            menu.state = 5;
                        }
                    }
                    if (velocity != 0) {
                        menu.scrollOffset += velocity;
                        // Whole spans turn into index moves. For example, with offset 200 and span
                        // 96, the index drops by 2 and the offset becomes 8.
                        if (Math.abs(menu.scrollOffset) > span) {
                            menu.selectedIndex = menu.wrapIndex(menu.selectedIndex - menu.scrollOffset / span);
                            menu.scrollOffset %= span;
                        }
                        if (drag == null || !drag.started) {
                            int parity = 0;
                            // Friction grows with frame time: a 50 ms frame removes 2 from the
                            // momentum.
                            int friction = delta / 50 + 1;
                            if (menu.momentum < 0) {
                                menu.momentum = Math.min(0, menu.momentum + friction);
                            } else {
                                menu.momentum = Math.max(0, menu.momentum - friction);
                            }
                            // For a positive momentum m, travel plus parity equals m(m+1)/2, the
                            // distance left if the speed falls by one each step. For example, m 8
                            // gives 36 and m 7 gives 28. If that cannot reach the next span, the
                            // drag stops where it is.
                            int travel = menu.momentum * menu.momentum / 2 + menu.momentum / 2;
                            if (menu.momentum % 2 == 0) {
                                parity = 0;
                            } else {
                                parity = 1;
                            }
                            if (Math.abs(menu.scrollOffset) + (travel + parity) < span) {
                                menu.scrollOffset = 0;
                                menu.momentum = 0;
                                menu.state = 5;
                            }
                        }
                    }
                    // The panel text follows the item under the centre on every drag frame.
                    CarouselItem current = (CarouselItem) menu.items.elementAt(menu.selectedIndex);
                    menu.contentPanel.insertChild(new TextItem(menu.textMeasurer, current.text, 1), menu.measureItemWidth(current.text));
                    menu.invalidate();
                    break;
                default:
                    // Remaining states can only slide: select opens from hidden, and dismiss
                    // closes from the empty state.
                    beginSlide(down, softRight);
                    break;
            }
        }

        // Input is reported as consumed unless the bar is hidden or still sliding in.
        return state != 0 && state != 1;
    }

    private void beginSlide(boolean select, boolean dismiss) {
        // Only two moves are allowed: select from hidden (0 to 1) and dismiss from browsing or
        // empty (5 or 7 to 3). Other calls do nothing.
        if (0 == state && select || (5 == state || 7 == state) && dismiss) {
            state = 0 == state ? (byte) 1 : (byte) 3;
            int[] openY = new int[]{bounds.getBottom() + 1 - headerBar.image.getHeight()};
            int[] closedY = new int[]{bounds.getBottom() + 1 + highlightFrame.tileHeight + 4 - headerBar.image.getHeight()};
            int[] from;
            int[] to;
            if (1 == state) {
                from = closedY;
                to = openY;
            } else {
                from = openY;
                to = closedY;
            }
            // Animates itemY over 250 ms in 10 ms steps. onChanged finishes the state change when
            // the tween ends.
            verticalAnimator.start(from, to, 250L, 10L, (byte) 1, this);
            if (3 == state) {
                // The panel is hidden as soon as closing starts, not when the slide ends.
                contentPanel.setVisible(false);
                contentPanel.refresh();
            }
        }
    }

    private void returnToList() {
        // An empty list cannot be browsed, so the bar waits in state 7 until it is dismissed.
        if (items.isEmpty()) {
            state = 7;
        } else {
            state = 4;
            pendingResume = true;
        }
        invalidate();
    }

    private void handleDirectionKeys(boolean select, boolean left, boolean right) {
        if (select) {
            boolean handled = false;
            Object placeholder = null;
            // The host gets the first chance to act on the selected id. The panel opens only if
            // the host does not handle it.
            if (null != appContext) {
                CarouselItem item = (CarouselItem) items.elementAt(selectedIndex);
                handled = appContext.onMenuKey(item.id);
            }
            if (!handled) {
                contentPanel.expand();
            }
            return;
        } else if (1 < items.size()) {
            int span = (itemSprite.tileWidth << 1) + itemGap;
            if (!horizontalAnimator.active && left) {
                state = 4;
                scrollLeft = true;
                int[] from = new int[]{0};
                // Moving left shifts the strip right by one span per step. A multi-step jump takes
                // 500 ms instead of 250 ms.
                int[] to = new int[]{span * (scrollSteps != 0 ? scrollSteps : 1)};
                horizontalAnimator.start(from, to, 250 * (scrollSteps > 1 ? 2 : 1), 10L, (byte) 1, this);
            }
            if (!horizontalAnimator.active && right) {
                state = 4;
                scrollLeft = false;
                int[] from = new int[]{0};
                int[] to = new int[]{-span * (scrollSteps != 0 ? scrollSteps : 1)};
                horizontalAnimator.start(from, to, 250 * (scrollSteps > 1 ? 2 : 1), 10L, (byte) 1, this);
            }
        }
    }

    private void resumeFromPause() {
        // Only a resume queued by returnToList moves state 4 on to browsing; a running step
        // animation is not cut short.
        if (pendingResume) {
            state = 5;
            pendingResume = false;
            invalidate();
        }
    }

    public final boolean isIdle() {
        // True only when the bar is fully hidden.
        if (0 == state) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hands the panel to appContext with the selected id. Events then go to the panel until it
     * collapses (exitEditing).
     */
    public final void enterEditing(AnimatedView panel) {
        state = 6;
        if (null != appContext) {
            CarouselItem item = (CarouselItem) items.elementAt(selectedIndex);
            appContext.handleMenuAction(item.id, panel);
        }
    }

    /**
     * The panel has collapsed: browsing resumes and the host restarts the marker animation that
     * handleMenuAction stopped.
     */
    public final void exitEditing(AnimatedView panel) {
        if (6 == state) {
            returnToList();
            if (null != appContext) {
                appContext.resumeSelectionAnimation();
            }
        }
    }

    public final void onChanged(AnimationListener source) {
        // At the end of the slide-in, the panel is shown and the host is told. At the end of the
        // slide-out, the bar becomes hidden.
        if (verticalAnimator == source) {
            if (1 == state) {
                contentPanel.setVisible(true);
                contentPanel.refresh();
                state = 2;
                if (null != appContext) {
                    appContext.onShown();
                }
            }
            if (3 == state) {
                contentPanel.setVisible(false);
                state = 0;
            }
        }
        // The step has finished: the offset returns to 0 and the index moves by the stored step
        // count. For example, 2 steps left from index 1 of 5 items gives index 4.
        if (horizontalAnimator == source && 4 == state) {
            scrollOffset = 0;
            invalidate();
            state = 5;
            if (scrollLeft) {
                selectedIndex = wrapIndex(selectedIndex - (scrollSteps != 0 ? scrollSteps : 1));
            } else {
                selectedIndex = wrapIndex(selectedIndex + (scrollSteps != 0 ? scrollSteps : 1));
            }
            CarouselItem item = (CarouselItem) items.elementAt(selectedIndex);
            contentPanel.insertChild(new TextItem(textMeasurer, item.text, 1), measureItemWidth(item.text));
            scrollSteps = 0;
        }
    }

    public final void onChangedWithValues(AnimationListener source, int[] values) {
        // Each tween drives exactly one coordinate, and every frame triggers a repaint.
        if (verticalAnimator == source) {
            itemY = values[0];
        }
        if (horizontalAnimator == source && 4 == state) {
            scrollOffset = values[0];
        }
        if (scrollAnimator == source) {
            dragOffset = values[0];
        }
        invalidate();
    }

    public final void paint(Graphics graphics) {
        // Nothing is drawn while hidden. Otherwise the caller's clip is saved here and restored at
        // the end.
        if (0 == state) {
            return;
        }
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
        WidgetRenderer.drawShadow(graphics, WidgetRenderer.PART_TOP, bounds.x, itemY - WidgetRenderer.SHADOW_HEIGHT, bounds.width, WidgetRenderer.SHADOW_HEIGHT);
        headerBar.drawTo(graphics, bounds.x, itemY);
        if (!items.isEmpty()) {
            int size = items.size();
            int i = 0;
            // The selected slot is shown in the frame, and not as a plain icon, only while
            // browsing or editing.
            int showSelection = 5 != state && 6 != state ? 0 : 1;
            int visibleCount;
            if (1 == size) {
                visibleCount = 1;
            } else {
                int width = headerBar.image.getWidth();
                int gap = this.itemGap;
                int available = width;
                CarouselMenu menu = this;
                int fit;
                // Finds the smallest tile count whose strip reaches the header width. For example,
                // with width 240, tiles 40 wide and a gap of 16, spans 40, 96, 152, 208 and 264
                // give 5. Two more slots cover the partly visible tiles at both edges.
                for (fit = 1; menu.itemSpan(fit, gap) < available; fit++) {
                }
                int slots = fit + menu.scrollSteps;
                // Keep an odd number of slots so the selection sits in the middle
                if (0 == (slots & 1)) {
                    slots--;
                }
                visibleCount = 2 + slots;
            }
            int gap = this.itemGap;
            int selected = this.selectedIndex;
            int highlight = showSelection;
            int current = selected;
            int spacing = gap;
            int remaining = visibleCount;
            int total = size;
            Graphics target = graphics;
            CarouselMenu menu = this;
            int iconY = itemY + 4 + menu.dragOffset;
            int frameY = menu.itemY + menu.headerBar.image.getHeight() - 4 - menu.highlightFrame.tileHeight;
            int stripWidth = menu.itemSpan(remaining, spacing);
            int width = menu.headerBar.image.getWidth();
            // The shift applies after the additions, so the whole sum is halved, scroll offset
            // included.
            int drawX = menu.scrollOffset + menu.bounds.x + (width - stripWidth) >> 1;
            // Drawing starts half the visible count to the left of the selection, with wrapping.
            // For example, selection 0 with 7 slots over 10 items starts at slot -3, which is
            // index 7.
            int slot = current - (remaining >> 1);
            int clipX1 = target.getClipX();
            int clipY1 = target.getClipY();
            int clipWidth1 = target.getClipWidth();
            int clipHeight1 = target.getClipHeight();
            target.clipRect(drawX, frameY, stripWidth, menu.highlightFrame.tileHeight + 4);
            for (; 0 != remaining; --remaining) {
                int index = menu.wrapIndex(slot);
                // When the frame is shown, the selected slot is left empty and the frame tile is
                // drawn centred over it instead.
                if (slot != current || highlight == 0) {
                    CarouselItem item = (CarouselItem) menu.items.elementAt(index);
                    menu.itemSprite.drawTile(target, item.normalIcon, drawX, iconY);
                }
                drawX += menu.itemSprite.tileWidth + spacing;
                ++slot;
            }

            target.setClip(clipX1, clipY1, clipWidth1, clipHeight1);
            if (highlight != 0) {
                CarouselItem item = (CarouselItem) menu.items.elementAt(current);
                menu.highlightFrame.drawTile(target, item.selectIcon, menu.bounds.x + (menu.bounds.width - menu.highlightFrame.tileWidth >> 1), frameY);
            }
            // The panel is painted only while browsing or editing, and only if it is visible.
            if (showSelection != 0 && contentPanel.visible) {
                contentPanel.paint(graphics);
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final synchronized void clearItems() {
        // selectedIndex is left as it is; the next tick sets it to 0 while the list is empty.
        items.removeAllElements();
    }

    /**
     * Finishes any slide in progress at once, 1 to 2 and 3 to 0. Needs the panel that tick
     * creates.
     */
    public final void setSize(int width, int height) {
        bounds.setBounds(bounds.x, bounds.y, width, height);
        tick(width);
        if (state == 1) {
            state = 2;
        } else if (state == 3) {
            state = 0;
        }
        // Once hidden, the panel is hidden too. Any other state snaps the bar to its open
        // position.
        if (state == 0) {
            contentPanel.setVisible(false);
            contentPanel.refresh();
        } else {
            itemY = bounds.getBottom() + 1 - headerBar.image.getHeight();
        }
        invalidate();
    }

    public final boolean confirmEdit() {
        // Dismissing the panel is allowed only while editing.
        if (6 == state) {
            contentPanel.dismiss();
            return true;
        }
        return false;
    }

    public final boolean isInteractive() {
        return true;
    }

    public final void selectNextItem(int i) {
        // Allowed only while the bar is hidden. Otherwise an IllegalStateException is thrown.
        if (0 != state) {
            try {
                throw new IllegalStateException();
            } catch (RuntimeException ex) {
                RuntimeException rethrown = ex;
                throw ex;
            }
        }
        // Selects index 1, or 0 when there is a single item. It throws if the list is empty.
        selectedIndex = wrapIndex(1);
        CarouselItem item = (CarouselItem) items.elementAt(selectedIndex);
        if (contentPanel != null) {
            contentPanel.insertChild(new TextItem(textMeasurer, item.text, 1), measureItemWidth(item.text));
        }
    }

    /**
     * Wraps any int into the item range, negatives included. For example, with 5 items, -7 gives
     * (5 - 2) % 5 = 3 and -5 gives 0. An empty list throws IndexOutOfBoundsException.
     */
    private int wrapIndex(int i) {
        if (items.isEmpty()) {
            try {
                throw new IndexOutOfBoundsException();
            } catch (RuntimeException ex) {
                RuntimeException rethrown = ex;
                throw ex;
            }
        } else {
            int size = items.size();
            if (0 <= i) {
                return i % size;
            } else {
                return (size - Math.abs(i) % size) % size;
            }
        }
    }

    public final boolean handlePointer(DragTracker action) {
        SharedInstance.getInstance();
        // The edges are excluded. A point counts only if it lies strictly inside the menu width
        // and inside the header band from itemY to itemY + contentTop.
        if (action.lastX > bounds.x && action.lastX < bounds.x + bounds.width && action.lastY > itemY && action.lastY < itemY + contentTop) {
            return true;
        } else {
            return false;
        }
    }
}
