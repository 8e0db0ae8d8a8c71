/*
 * Draws and drives a horizontal carousel panel that slides up from the bottom of its bounds,
 * scrolls through a Vector of CarouselItem icons and hosts a TransitionPanel that shows the
 * selected item's label. handleEvent reads pointer drags and key presses each frame and moves a
 * byte state machine through the STATE_ constants. The three Tween fields report progress through
 * onChangedWithValues, which sets yPos, scrollOffset and menuOffset, and report completion through
 * onChanged, which advances the state. tick has to run before the panel opens or paints, because
 * startSnap and paint read the frame buffer it builds and several paths call into the menu it
 * creates.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CarouselView extends UiComponent implements ChangeListener
{
    /**
     * Current phase of the STATE_ machine. Only STATE_IDLE (0) counts as idle, and any other value
     * makes handleEvent report the input as consumed.
     */
    public byte state;
    /**
     * Index of the centred item. wrapIndex keeps it in range, so stepping past either end wraps
     * round the list.
     */
    public int selectedIndex;  
    /**
     * Height of the frame buffer and of the pointer hit area: one item tile plus 8 pixels.
     */
    public int panelHeight;
    
    /**
     * Delegates to the private constructor with the strip at 0,0, initial state STATE_IDLE and a
     * hold threshold of 300 ms.
     */
    public CarouselView(TextFont font, TileSheet itemImage, TileSheet selectionImage, int x, int y, int width, int height, int originX, int originY, TubeMapScreen listener, int holdDelay)
    {
        this(font, itemImage, selectionImage, 0, 0, width, height, originX, originY, (byte) 0, listener, 300);
    }
    
    private TextFont font;
    /**
     * Top edge of the panel on screen. tick, setSize and the vertical tween set it, and paint and
     * handlePointer read it.
     */
    private int yPos;
    /**
     * Horizontal shift of the strip in pixels while a scroll or fling runs. It returns to 0
     * whenever the selection settles.
     */
    private int scrollOffset;
    private TileSheet selectionImage;
    
    private int itemSpacing;
    /**
     * Extra vertical offset of the item row, fed by rowAnimator.
     */
    private int menuOffset;
    private TileSheet itemImage;
    /**
     * Together with swipeLeftTimer, counts the milliseconds that keys 18 and 17 have been held, so
     * that a swipe repeats every frame once holdThreshold is passed.
     */
    private int swipeRightTimer;
    private int swipeLeftTimer;
    /**
     * Held time of key 15. holdTimerAlt is the same for key 16, which turns into a collapse
     * request after holdThreshold.
     */
    private int holdTimer;
    private int holdTimerAlt;
    private int holdThreshold;
    /**
     * While non-zero, handleEvent skips input and instead advances the state machine one step per
     * call, decrementing the count in the expanded states.
     */
    private byte pendingSteps;
    /**
     * Set by updateIdleState so that the next pass through STATE_IDLE_EXPANDED_INVALID moves on to
     * snap-to-item exactly once.
     */
    private boolean resumePending;
    /**
     * Direction of the running scroll tween. It is true after a left swipe, and onChanged then
     * lowers selectedIndex; when false, onChanged raises it.
     */
    private boolean scrollRight;
    private Tween verticalAnimator;
    private Tween scrollAnimator;
    public Tween rowAnimator;
    /**
     * Background gradient for the panel, rebuilt at the current width by each tick call.
     */
    private OffscreenBuffer frame;
    
    private CarouselView(TextFont font, TileSheet itemImage, TileSheet selectionImage, int x, int y, int width, int height, int originX, int originY, byte initialState, TubeMapScreen listener, int holdDelay)
    {
        this.itemSpacing = 16;
        this.verticalAnimator = new Tween();
        this.scrollAnimator = new Tween();
        this.rowAnimator = new Tween();
        this.state = 0;
        this.font = font;
        this.itemImage = itemImage;
        this.selectionImage = selectionImage;
        this.mapScreen = listener;
        this.originX = originX;
        this.originY = originY;
        this.holdThreshold = holdDelay;
        this.pendingSteps = 0;
        this.panelHeight = itemImage.tileHeight + 8; // Vertical padding.
        
        // Configure the strip.
        bounds.setBounds(x, y, width, height);
    }
    
    /**
     * Created on the first tick call and repositioned by later ones.
     */
    private TransitionPanel menu;
    public Vector items = new Vector();
    public TubeMapScreen mapScreen;
    private int originX;
    private int originY;
    /**
     * Number of items one tap-driven swipe moves; 0 is treated as 1. It is reset after each scroll
     * finishes, and paint also adds it to widen the drawn strip.
     */
    private int stepCount;
    /**
     * Fling speed in pixels per frame, kept after the pointer lifts; 0 means no fling is running.
     */
    private int velocity;
    
    /**
     * Rejects a duplicate id with a RuntimeException after a linear scan, so ids stay unique.
     * Insertion order is display order.
     */
    public final synchronized void addItem(int id, String label, int normal, int selected)
    {
        int size = this.items.size();
        for(int i = 0; i < size; ++i)
        {
            if(id == ((CarouselItem)this.items.elementAt(i)).id)
            {
                throw new RuntimeException();
            }
        }
        this.items.addElement(new CarouselItem(id, label, normal, selected));
    }
    
    /**
     * Rebuilds the frame at the given width, wraps the selection, then creates or repositions the
     * label menu and places yPos for the current state.
     */
    protected final void tick(int width)
    {
        this.bounds.width = width;
        this.frame = new OffscreenBuffer(width, this.panelHeight);
        WidgetRenderer.drawGradientBar(frame.graphics, 0, 0, frame.image.getWidth(), frame.image.getHeight(), originX, originY, 3);
        
        int panelY = 4 + selectionImage.tileHeight;
        int itemWidth, itemHeight, itemX, maxWidth;
        String labelText;
        
        itemWidth = this.bounds.width - 32;
        // Menu height leaves room for the selection band (panelY) and 10 plus 16 pixels of margin.
        itemHeight = this.bounds.height - panelY - 10 - 16;
        itemX = this.bounds.x + (this.bounds.width >> 1);
        maxWidth = this.bounds.getBottom() - panelY;
        labelText = "";
        // An empty list has no index to wrap, so the selection falls back to 0.
        selectedIndex = this.items.isEmpty() ? 0 : wrapIndex(selectedIndex);
        
        // The label stays empty when there are no items, because elementAt would otherwise fail.
        if(!this.items.isEmpty())
        {
            labelText   = ((CarouselItem)this.items.elementAt(this.selectedIndex)).text;
        }
    	
        TextFont labelFont = this.font;
        TextLabel label = new TextLabel(labelFont, labelText, 1);
        int labelWidth = this.measureItemWidth(labelText);
        
        // The first call creates the menu and appends it as a child; later calls only move and
        // relabel it.
        if(null == this.menu)
        {
            PaintStyle imageItem = new PaintStyle(WidgetRenderer.getCloseButtonImage());
            this.menu = new TransitionPanel(label, labelWidth, itemWidth, itemHeight, itemX, maxWidth, 10, 32, 6, imageItem, this, true, holdThreshold);
            append(this.menu);
        }
        else
        {
            menu.reposition(label, labelWidth, itemWidth, itemHeight, itemX, maxWidth, 10, 32, 6);
        }
        
        // While idle the panel sits lower by the selection tile height plus 4. For example, with
        // bottom 319, frame height 48 and selection tile height 20, idle gives 319+1+20+4-48=296,
        // and any other state gives 272.
        yPos = this.bounds.getBottom() + 1 + this.selectionImage.tileHeight + 4 - this.frame.image.getHeight();
        if(state != STATE_IDLE)
        {
            yPos = this.bounds.getBottom() + 1 - this.frame.image.getHeight();
        }
    }
    
    /**
     * Shows the menu only while the strip rests on an item (state 5), and reports whether it did.
     */
    public final boolean openPanel()
    {
        if(5 == state)
        {
            menu.showAnimated();
            return true;
        }

        return false;
    }
    
    /**
     * Text width capped at the strip width, plus 32 pixels of padding. For example, text 300 wide
     * in a 240 strip gives 272.
     */
    private int measureItemWidth(String currentItem)
    {
        int itemWidth = this.font.stringWidth(currentItem);
        if(this.bounds.width < itemWidth)
        {
            itemWidth  = this.bounds.width;
        }
        itemWidth += 32;
        return itemWidth;
    }
    
    /**
     * Transitions: 0→1 on select, 1→2 when the vertical tween ends, 2→4 or 7 in updateIdleState,
     * 4→5 in resumeAfterSwipe, 5→4 while a swipe scrolls, 5→8 on a drag, 8→5 when the fling
     * settles, 5→6 in enterMenu, 5 or 7→3 to collapse, and 3→0 when the tween ends.
     */
    private static final byte STATE_IDLE = 0;
    private static final byte STATE_EXPANDING = 1;
    private static final byte STATE_IDLE_EXPANDED = 2;
    private static final byte STATE_COLLAPSING = 3;
    private static final byte STATE_IDLE_EXPANDED_INVALID = 4;
    private static final byte STATE_IDLE_EXPANDED_SNAP_TO_ITEM = 5;
    private static final byte STATE_IDLE_EXPANDED_PAGE = 6;
    private static final byte STATE_IDLE_EXPANDED_EMPTY = 7;
    private static final byte STATE_IDLE_EXPANDED_FLING_TO_ITEM = 8;
    
    /**
     * Runs once per frame with the elapsed milliseconds. It turns pointer and key input into
     * select, swipe and collapse requests, then applies them according to the current state.
     */
    public final synchronized boolean handleEvent(GameInputCanvas input, int milliseconds)
    {
        boolean consumed;
        
        // Bit 0 of the interceptor score marks the input consumed; bit 1 stops all further
        // handling here.
        if(null != this.interceptor)
        {
            int result = this.interceptor.score(input, this);
            consumed = (result & 1) == 1;
            boolean consumeAll = (result & 2) == 2;
            
            if(consumeAll)
            {
                return consumed;
            }
        }
        
        boolean swipeLeft = false, swipeRight = false;
        DragTracker pointer;
        SharedInstance.getInstance();
        pointer = input.getDragSnapshot();

        if(null != pointer)
        {
            // A pointer that has been down over 500 ms, or is dragging on the panel, switches a
            // resting strip into fling mode (state 8).
            if(pointer.elapsed > 500L || pointer.dragging)
            {
                boolean correctPanel;
                correctPanel = handlePointer(pointer);
                
                if(correctPanel && pointer.started)
                {
                    if(STATE_IDLE_EXPANDED_SNAP_TO_ITEM == this.state)
                    {
                        this.state = STATE_IDLE_EXPANDED_FLING_TO_ITEM;
                    }
                }
            }

            if(pointer.isTap() && STATE_IDLE_EXPANDED_SNAP_TO_ITEM == this.state)
            {
                if(handlePointer(pointer))
                {
                    // Calculate whether user pressed left or right of selection item.
                    int hitLeft, hitRight, itemSpan;
                    // The hit band is the selection tile centred in the strip, and taps beyond it
                    // step one item per tile-plus-gap. For example, with width 240, selection tile
                    // 40, item tile 32 and gap 16, the band is 100–140, and a tap at x=20 gives
                    // 1+80/48 = 2 steps left.
                    hitLeft = this.bounds.width / 2 - this.selectionImage.tileWidth / 2;
                    hitRight = this.bounds.width / 2 + this.selectionImage.tileWidth / 2;
                    itemSpan = this.itemImage.tileWidth + this.itemSpacing;
                    
                    if(pointer.lastX < hitLeft)
                    {
                        swipeLeft = true;
                        stepCount = 1 + (Math.abs(pointer.lastX - hitLeft) / itemSpan);
                    }
                    else if(pointer.lastX > hitRight)
                    {
                        swipeRight = true;
                        stepCount = 1 + ((pointer.lastX - hitRight) / itemSpan);
                    }
                }
            }
        }
        
        // Queued steps bypass input entirely: idle expands, state 2 resolves the empty check,
        // state 4 resumes, and state 5 fires a select.
        if(0 != this.pendingSteps)
        {
            switch(this.state)
            {
                case STATE_IDLE:
                    this.startSnap(true, false);
                    break;
                
                case STATE_IDLE_EXPANDED:
                    --this.pendingSteps;
                    this.updateIdleState();
                    break;
                
                case STATE_IDLE_EXPANDED_INVALID:
                    this.resumeAfterSwipe();
                    break;
                
                case STATE_IDLE_EXPANDED_SNAP_TO_ITEM:
                    --this.pendingSteps;
                    this.handleSwipe(true, false, false);
                    break;
            }
            return true;
        }
        
        // While the item menu is open (state 6), all input goes to it.
        if(STATE_IDLE_EXPANDED_PAGE == this.state)
        {
            this.menu.dispatchInput(input, milliseconds);
        }
        else
        {
            boolean slideHitbox = false;
            // A tap counts as select only when it lands on the panel inside the selection tile's
            // horizontal span.
            if(null != pointer && pointer.isTap())
            {
                slideHitbox = handlePointer(pointer);
                if(slideHitbox)
                {
                    slideHitbox = pointer.lastX > (this.bounds.width / 2 - this.selectionImage.tileWidth / 2) && pointer.lastX < (this.bounds.width / 2 + this.selectionImage.tileWidth / 2);
                }
            }
            
            // Force activation of menu when collapsed.
            if(this.state == STATE_IDLE)
            {
                // While collapsed, a tap anywhere opens the panel.
                slideHitbox = pointer != null && pointer.isTap();
            }
            
            boolean selectAll = input.consumeKeyPress(14) | slideHitbox;
            boolean swipeLeftRequest = input.consumeKeyPress(17) | swipeLeft;
            // A fresh press resets the hold timer. Holding then accumulates frame times, and once
            // past holdThreshold a swipe is requested every frame; with a threshold of 300 and 50
            // ms frames, repeats start on the seventh held frame.
            if(swipeLeftRequest && !input.isKeyReleased(17))
            {
                this.swipeLeftTimer = 0;
            }
            else if(input.isKeyDown(17))
            {
                this.swipeLeftTimer += milliseconds;
                if(this.swipeLeftTimer > this.holdThreshold)
                {
                    swipeLeftRequest = true;
                }
            }
            
            boolean swipeRightRequest = input.consumeKeyPress(18) | swipeRight;
            if(swipeRightRequest && !input.isKeyReleased(18))
            {
                this.swipeRightTimer = 0;
            }
            else if(input.isKeyDown(18))
            {
                this.swipeRightTimer += milliseconds;
                if(this.swipeRightTimer > this.holdThreshold)
                {
                    swipeRightRequest = true;
                }
            }
            
            boolean openDetailPanel = input.consumeKeyPress(15);
            if(openDetailPanel && !input.isKeyReleased(15))
            {
                this.holdTimer = 0;
            }
            else if(input.isKeyDown(15))
            {
                this.holdTimer += milliseconds;
            }
            
            // openDetailPanel is reassigned from key 16 here. That result, the hold repeat below
            // and the outside tap further on feed it, and startSnap uses it as the collapse
            // request from states 5 and 7.
            openDetailPanel = input.consumeKeyPress(16);
            if(openDetailPanel && !input.isKeyReleased(16))
            {
                this.holdTimerAlt = 0;
            }
            else if(input.isKeyDown(16))
            {
                this.holdTimerAlt += milliseconds;
                if(this.holdTimerAlt > this.holdThreshold)
                {
                    openDetailPanel = true;
                }
            }
            
            if(STATE_IDLE_EXPANDED_SNAP_TO_ITEM == this.state)
            {
                // A tap outside the panel collapses it.
                openDetailPanel |= (null != pointer && pointer.isTap() && !this.handlePointer(pointer));
            }
            
            // The default branch covers idle (expand on select) and the empty expanded state 7
            // (collapse); states 1 and 3 fall through it with no effect.
            switch(this.state)
            {
                case STATE_IDLE_EXPANDED:
                    this.updateIdleState();
                    break;
                
                case STATE_IDLE_EXPANDED_INVALID:
                    this.resumeAfterSwipe();
                    break;
                
                case STATE_IDLE_EXPANDED_SNAP_TO_ITEM:
                    this.handleSwipe(selectAll, swipeLeftRequest, swipeRightRequest);
                    
                    if(openDetailPanel && this.menu.isIdle())
                    {
                        this.startSnap(selectAll, openDetailPanel);
                    }
                    break;
                
                // Fling mode. While the pointer is down, the strip follows twice its per-frame
                // deltaX. After release it coasts on half the pointer's velocity and then
                // decelerates until it snaps to an item.
                case STATE_IDLE_EXPANDED_FLING_TO_ITEM:
                    {
                        SharedInstance.getInstance();
                        pointer = input.getDragSnapshot();
                        // Distance after which the strip advances to the next item.
                        int itemSpan = (itemImage.tileWidth << 1) + itemSpacing;
                        int velocity = this.velocity;
                        // Zeroing the stored velocity while dragging makes the release branch pick
                        // up the pointer's velocity afresh.
                        if(null != pointer && pointer.started)
                        {
                            // Pointer down: follow the horizontal drag.
                            velocity = pointer.deltaX << 1;
                            this.velocity = 0;
                        }
                        else if(this.velocity == 0)
                        {
                            // Pointer released: take over its velocity as a fling.
                            if(null != pointer)
                            {
                                velocity = pointer.velocityX >> 1;
                                this.velocity = velocity;
                            }

                            // With no fling to coast on, the strip rounds to the nearest item. For
                            // example, with itemSpan 80 (tile 32×2 + gap 16) and scrollOffset −50,
                            // |−50| > 40, so selectedIndex goes up by one.
                            if(0 == this.velocity)
                            {
                                // No fling: settle on the nearest item.
                                if(Math.abs(this.scrollOffset) > (itemSpan / 2))
                                {
                                    this.selectedIndex = this.wrapIndex(this.selectedIndex - (this.scrollOffset < 0 ? -1 : 1));
                                }
                                this.scrollOffset = 0;
                                this.state = STATE_IDLE_EXPANDED_SNAP_TO_ITEM;
                            }
                        }
                        
                        // Whole spans scrolled change the selection, and the remainder keeps its
                        // sign. For example, with span 80 and offset 170, selectedIndex drops by 2
                        // and the offset becomes 10; positive offsets move towards lower indices.
                        if(0 != velocity)
                        {
                        	this.scrollOffset += velocity;
                            // Advance the selection for each full item span scrolled.
                            if(Math.abs(this.scrollOffset) > itemSpan)
                            {
                                this.selectedIndex = this.wrapIndex(this.selectedIndex - (this.scrollOffset / itemSpan));
                                this.scrollOffset %= itemSpan;
                            }
                                        
                            boolean trackerDown = false;
                            if(null != pointer) {
                                trackerDown = pointer.started;
                            }
                            
                            if(!trackerDown)
                            {
                                // Deceleration.
                            	int decel = milliseconds / 50 + 1;
                                
                                // Deceleration is 1 per frame plus 1 per 50 ms, and it is clamped
                                // so the velocity reaches zero without changing sign.
                                if(this.velocity < 0)
                                {
                                    this.velocity = Math.min(0, this.velocity + decel);
                                }
                                else
                                {
                                    this.velocity = Math.max(0, this.velocity - decel);
                                }
                                
                                // Trick to detect whether to snap back to a neatly aligned point.
                                boolean range = false;
                                // For positive v, the first two terms approximate v(v+1)/2, the
                                // distance left if the speed fell by one each frame. For example,
                                // with span 80, offset 30 and v=4, 8+2+0+30=40 < 80, so it stops;
                                // with v=10, 50+5+0+30=85, so it keeps coasting.
                                range = this.velocity * this.velocity / 2 + this.velocity / 2 + (this.velocity % 2 == 0 ? 0 : 1) + Math.abs(this.scrollOffset) < itemSpan;
                                
                                if(range)
                                {
                                    this.scrollOffset = 0;
                                    this.velocity = 0;
                                    this.state = STATE_IDLE_EXPANDED_SNAP_TO_ITEM;
                                }
                            }
                        }
                            
                        // The menu label follows the centred item on every fling frame.
                        CarouselItem menuItem = (CarouselItem)this.items.elementAt(this.selectedIndex);
                        this.menu.insertChild(new TextLabel(this.font, menuItem.text, 1), this.measureItemWidth(menuItem.text));
                        
                        this.invalidate();
                    }
                    break;
                
                default:
                    this.startSnap(selectAll, openDetailPanel);
                    break;
            }
        }
        
        // Any non-idle state claims the input, so screens behind the panel do not react while it
        // is open.
        if(0 != this.state)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Expands from idle when select is set, or collapses from state 5 or 7 when alternateSelect is
     * set; any other combination does nothing.
     */
    private void startSnap(boolean select, boolean alternateSelect)
    {
        if((0 == this.state && select) || ((5 == this.state || 7 == this.state) && alternateSelect))
        {
            int[] to;
            int[] from;
            this.state = (0 == this.state ? STATE_EXPANDING : STATE_COLLAPSING);
            
            // from is the open position and to is the position lowered by the selection tile
            // height plus 4. Expanding swaps them so the panel rises.
            from = new int[] {this.bounds.getBottom() + 1 - this.frame.image.getHeight()};
            to = new int[] {this.bounds.getBottom() + 1 + this.selectionImage.tileHeight + 4 - this.frame.image.getHeight()};

            if(STATE_EXPANDING == this.state)
            {
                from = to;
                to = new int[] {this.bounds.getBottom() + 1 - this.frame.image.getHeight()};
            }

            // The tween's values arrive in onChangedWithValues as yPos, and its end arrives in
            // onChanged, which completes state 1 or 3.
            this.verticalAnimator.start(from, to, 250L, 10L, (byte)1, this);

            // On collapse the menu is hidden at once rather than waiting for the slide.
            if(STATE_COLLAPSING == this.state)
            {
                this.menu.setVisible(false);
                this.menu.resetPosition();
            }
        }
    }
    
    /**
     * Called once the panel has finished opening. It parks an empty list in state 7; otherwise it
     * queues state 4 with resumePending so the next frame settles in state 5.
     */
    private void updateIdleState()
    {
        if(this.items.isEmpty())
        {
            this.state = STATE_IDLE_EXPANDED_EMPTY;
        }
        else
        {
            this.state = STATE_IDLE_EXPANDED_INVALID;
            this.resumePending = true;
        }
        
        this.invalidate();
    }
    
    /**
     * A select either goes to mapScreen.onKeyPressed with the item id or, when nothing accepts it,
     * opens the menu. Swipes need at least two items and no scroll already running.
     */
    private void handleSwipe(boolean select, boolean left, boolean right)
    {
        if(select)
        {
        	boolean acceptInput = false;
            if(null != this.mapScreen)
            {
                CarouselItem menuItem = (CarouselItem)this.items.elementAt(this.selectedIndex);
                acceptInput = this.mapScreen.onKeyPressed(menuItem.id);
            }
            
            if(!acceptInput)
            {
                this.menu.showAnimated();
            }
            return;
        }
        
        // Swiping.
        if(1 < this.items.size())
        {
            // One step covers two tile widths plus a gap.
            final int itemSpan               = (itemImage.tileWidth << 1) + itemSpacing;
            
            if(!this.scrollAnimator.active && left)
            {
                state = 4;
                this.scrollRight = true;
                
                int[] from = {0};
                // A left swipe scrolls the strip right by stepCount spans, and multi-step swipes
                // take twice as long. For example, with span 80 and 2 steps, it goes from 0 to 160
                // over 500 instead of 250.
                int[] to = {itemSpan * (0 == stepCount ? 1 : stepCount)};
                this.scrollAnimator.start(from, to, 250 * (stepCount > 1 ? 2 : 1), 10L, (byte)1, this);
            }
            
            if(!this.scrollAnimator.active && right)
            {
                this.state = 4;
                this.scrollRight = false;

                int[] from = {0};
                int[] to = {-(itemSpan * (0 == this.stepCount ? 1 : this.stepCount))};
                this.scrollAnimator.start(from, to, 250 * (this.stepCount > 1 ? 2 : 1), 10L, (byte)1, this);
            }
        }
    }
    
    /**
     * Leaves state 4 only when updateIdleState requested it; during a swipe scroll, resumePending
     * is false, so the scroll tween's completion handles the exit.
     */
    private void resumeAfterSwipe()
    {
        if(this.resumePending)
        {
            this.state = STATE_IDLE_EXPANDED_SNAP_TO_ITEM;
            this.resumePending = false;

            this.invalidate();
        }
    }
    
    public final boolean isIdle()
    {
        if(0 == this.state)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Marks the item menu as open (state 6) and reports the selected item's id along with the menu
     * to mapScreen.
     */
    public final void enterMenu(TransitionPanel menu)
    {
        this.state = 6;
        if(null != this.mapScreen)
        {
            CarouselItem menuItem = (CarouselItem)this.items.elementAt(this.selectedIndex);
            this.mapScreen.onMenuItemSelected(menuItem.id, menu);
        }
    }
    
    /**
     * Hit test on the panel's current on-screen rectangle; the inequalities are strict, so edge
     * pixels miss.
     */
    public final boolean handlePointer(DragTracker track)
    {
        SharedInstance.getInstance();
        if(track.lastX > this.bounds.x && track.lastX < (this.bounds.x + this.bounds.width))
        {
            if(track.lastY > this.yPos && track.lastY < (this.yPos + panelHeight))
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Completion handler. The vertical tween finishes opening (showing the menu and notifying
     * mapScreen) or closing, and the scroll tween commits the swipe to selectedIndex.
     */
    public final void onChanged(AnimationListener model)
    {
        if(this.verticalAnimator == model)
        {
            if(1 == this.state)
            {
                this.menu.setVisible(true);
                this.menu.resetPosition();
                this.state = 2;
                if(null != this.mapScreen)
                {
                    this.mapScreen.onForeground();
                }
            }

            if(3 == this.state)
            {
                this.menu.setVisible(false);
                this.state = 0;
            }
        }

        if(this.scrollAnimator == model)
        {
            if(4 == this.state)
            {
                scrollOffset = 0;
                invalidate();
                this.state = STATE_IDLE_EXPANDED_SNAP_TO_ITEM;
                
                if(scrollRight)
                {
                    // For example, with 5 items, index 0 and a 2-step left swipe, wrapIndex(−2)
                    // gives 3.
                    this.selectedIndex = this.wrapIndex(this.selectedIndex - (0 != this.stepCount ? this.stepCount : 1));
                }
                else
                {
                    this.selectedIndex = this.wrapIndex(this.selectedIndex + (0 != this.stepCount ? this.stepCount : 1));
                }
                
                CarouselItem menuItem = (CarouselItem)this.items.elementAt(this.selectedIndex);
                this.menu.insertChild(new TextLabel(this.font, menuItem.text, 1), this.measureItemWidth(menuItem.text));

                this.stepCount = 0;
            }
        }
    }
    
    /**
     * Per-frame tween values. The scroll value is ignored unless a swipe is running (state 4), so
     * a finished or interrupted tween cannot move the strip.
     */
    public final void onChangedWithValues(AnimationListener model, int[] value)
    {
        if(this.verticalAnimator == model)
        {
            this.yPos = value[0];
        }
        
        if(this.scrollAnimator == model)
        {
            if(4 == this.state)
            {
                this.scrollOffset = value[0];
            }
        }
        
        if(this.rowAnimator == model)
        {
            this.menuOffset = value[0];
        }
        
        this.invalidate();
    }
    
    /**
     * Draws the shadow, the background frame, a clipped strip of item tiles centred on the
     * selection, the selection tile and the menu. The caller's clip is restored afterwards.
     */
    public final void paint(Graphics g)
    {
        if(0 == this.state)
        {
            return;
        }

        int clipRegion[] = {g.getClipX(),
                            g.getClipY(),
                            g.getClipWidth(),
                            g.getClipHeight()};
        
        g.clipRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
        
        // Background art.
        WidgetRenderer.drawShadow(g, WidgetRenderer.PART_TOP, bounds.x, yPos - WidgetRenderer.SHADOW_HEIGHT, bounds.width, WidgetRenderer.SHADOW_HEIGHT);
        
        frame.drawTo(g, bounds.x, yPos);
        
        if(!this.items.isEmpty())
        {
            int total = this.items.size();
            int visibleItems;
            
            boolean showSelection = false;
            if(STATE_IDLE_EXPANDED_SNAP_TO_ITEM == this.state || STATE_IDLE_EXPANDED_PAGE == this.state)
            {
                showSelection = true;
            }
            
            if(1 == total)
            {
                visibleItems = 1;
            }
            else
            {
                // Finds the fewest tiles whose strip reaches the frame width. For example, with
                // width 240, tile 32 and gap 16, 5 tiles span 224 and 6 span 272, so itemWidth is
                // 6.
                int maxWidth = this.frame.image.getWidth();
                int itemWidth = 1;
                for(; this.itemSpan(itemWidth, itemSpacing) < maxWidth; ++itemWidth)
                {
                }

                // Pad the visible segment.
                int stripExtra = itemWidth + this.stepCount;
                if(0 == (stripExtra & 1))
                {
                    --stripExtra;
                }

                // The count is forced odd so the selection has equal neighbours, then one extra is
                // added per side. For example, 6 becomes 5, then 7.
                visibleItems = stripExtra + 2;
            }
            
            int spacing = this.itemSpacing;
            int offsetIndex = this.selectedIndex;
            int vTopY = this.yPos + 4 + this.menuOffset;
            int vBottomY = this.yPos + this.frame.image.getHeight() - 4 - this.selectionImage.tileHeight;
            int stripWidth = this.itemSpan(visibleItems, spacing);

            // The shift applies to the whole sum, since + binds tighter than >>. With offset 0, x
            // 0, frame 240 and strip 320, startX is −40.
            int startX = this.scrollOffset + this.bounds.x + (this.frame.image.getWidth() - stripWidth) >> 1;

            int stripClip[] = {g.getClipX(),
                               g.getClipY(),
                               g.getClipWidth(),
                               g.getClipHeight()};
            
            g.clipRect(startX, vBottomY, stripWidth, this.selectionImage.tileHeight + 4);

            // Drawing starts half the visible count to the left of the selection; wrapIndex folds
            // out-of-range indices back into the list.
            for(int count = offsetIndex - (visibleItems >> 1); 0 != visibleItems; --visibleItems)
            {
                // The centre slot is left blank when the selection tile will be drawn over it.
                if(count != offsetIndex || !showSelection)
                {
                    // Negative indices wrap to the end of the list.
                    CarouselItem itemData = (CarouselItem)this.items.elementAt(this.wrapIndex(count));
                    this.itemImage.drawTile(g, itemData.normalIcon, startX, vTopY);
                }

                startX += this.itemImage.tileWidth + spacing;
                ++count;
            }
            
            g.setClip(stripClip[0], stripClip[1], stripClip[2], stripClip[3]);
            
            if(showSelection)
            {
                CarouselItem itemData = (CarouselItem)this.items.elementAt(offsetIndex);
                this.selectionImage.drawTile(g, itemData.selectIcon, this.bounds.x + (this.bounds.width - this.selectionImage.tileWidth >> 1), vBottomY);
            }

            if(showSelection)
            {
                if(this.menu.visible)
                {
                    this.menu.paint(g);
                }
            }
        }
        
        g.setClip(clipRegion[0], clipRegion[1], clipRegion[2], clipRegion[3]);
    }
    
    /**
     * Resizes and rebuilds through tick, then jumps any vertical slide to its end state. tick has
     * created the menu by this point, so the menu calls are safe from null.
     */
    public final void setSize(int w, int h)
    {
    	this.bounds.setBounds(this.bounds.x, this.bounds.y, w, h);
    	this.tick(w);
    	
        if(state == 1)
        {
        	state = 2;
        }
        else if(state == 3)
        {
        	state = 0;
        }
        
        // Once open, the panel is pinned at the open position for the new size.
        if(state == 0)
        {
        	this.menu.setVisible(false);
            this.menu.resetPosition();
        }
        else
        {
            this.yPos = this.bounds.getBottom() + 1 - this.frame.image.getHeight();
        }
        
        this.invalidate();
    }
    
    
    /**
     * Closes the item menu with its animation only while it is open (state 6), and reports whether
     * it did.
     */
    public final boolean finishMenu()
    {
        if(6 == this.state)
        {
            this.menu.hideAnimated();
            return true;
        }
        
        return false;
    }

    public final boolean isInteractive()
    {
        return true;
    }
    
    /**
     * Maps any int onto 0..size-1 and throws on an empty list. For example, with size 5, −7 gives
     * (5−2)%5 = 3; −5 gives (5−0)%5 = 0, so the outer modulo covers exact multiples.
     */
    private int wrapIndex(int index)
    {
        if(this.items.isEmpty())
        {
            throw new IndexOutOfBoundsException();
        }
        else
        {
            int size = this.items.size();
            if(0 <= index)
            {
                return index % size;
            }
            else
            {
                return (size - Math.abs(index) % size) % size;
            }
        }
    }
    
    /**
     * Width of numTiles tiles with gaps only between them. For example, 3 tiles of 32 with gap 16
     * give 128.
     */
    private int itemSpan(int numTiles, int gapSize)
    {
        return numTiles * this.itemImage.tileWidth + (numTiles - 1) * gapSize;
    }
}
