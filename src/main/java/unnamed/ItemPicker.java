package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A horizontally scrolling picker that shows a row of tiles with the current
 * item in the centre. Keys 17 and 18 or horizontal drags move to the previous
 * or next item with a short scroll animation.
 */
public final class ItemPicker extends UiComponent
                              implements ChangeListener {
    /** The TileSheet used to draw the items in the row. */
    private TileSheet itemRenderer;
    /** The TileSheet used to draw the centre item while the row is idle. */
    private TileSheet selectedRenderer;

    /** The tile indices of the items; the row wraps around at both ends. */
    private int[] items;
    /** The value of each item, returned by getSelectedValue. */
    private int[] values;

    /** The index of the item drawn in the centre. */
    private int savedIndex;
    /** Index of the currently selected item. */
    private int index;
    /** Reusable Tween object used to scroll items */
    private Tween scroller = new Tween();
    /** The current horizontal scroll offset in pixels. */
    private int dragOffset;

    /** The number of pixels between adjacent items in the row. */
    private int spacing = 8;
    /** The vertical offset of the row items within the bounds. */
    private int centerOffset;
    private int scrollOffset;
    /** The editor notified when the selection changes. */
    private AvatarEditor link;

    /**
     * Creates a picker over the given tile indices and their values.
     * @param itemRenderer the TileSheet used to draw the items in the row
     * @param selectedRenderer the TileSheet used to draw the centre item
     * @param itemIndices the tile indices of the items
     * @param values the value of each item
     * @param itemWidth unused
     * @param link the editor notified when the selection changes, or null
     */
    public ItemPicker(TileSheet itemRenderer, TileSheet selectedRenderer,
                  int[] itemIndices, int[] values, int itemWidth, AvatarEditor link) {
        this.itemRenderer = itemRenderer;
        this.selectedRenderer = selectedRenderer;
        items = itemIndices;
        this.values = values;
        this.link = link;
        savedIndex = 0;
        index = 0;
    }

    /**
     * Sets the bounds to the given width and the height of the selected tiles,
     * and centres the row items vertically.
     **/
    public final void tick(int parentWidth) {
        bounds.width = parentWidth;
        // Example: selected tiles 40 high and row tiles 30 high give a centerOffset of 5.
        bounds.height = selectedRenderer.tileHeight;
        scrollOffset = 0;
        centerOffset = (bounds.height - itemRenderer.tileHeight) >> 1;
    }

    /**
     * Returns the value of the currently selected item.
     */
    public final synchronized int getSelectedValue() {
        // index stays within 0..items.length-1, since handleEvent wraps it.
        return values[index];
    }

    /**
     * Returns the number of pixels that the given number of items and the spaces between them span.
     */
    private int itemSpan(int frames, int paddingInPixels) {
        // Example: 3 tiles 20 wide with padding 8 span 76 pixels.
        return frames * itemRenderer.tileWidth + (frames-1) * paddingInPixels;
    }

    /**
     * Selects the picker on a tap or horizontal drag. When selected, keys 17 and 18
     * or horizontal drags move to the previous or next item, provided the linked
     * editor accepts the change. Overrides {@link UiComponent#handleEvent}.
     */
    public final boolean handleEvent(GameInputCanvas canvas, int elapsed) {
        boolean tapped = false;
        boolean left = false;
        boolean right = false;
        boolean contained = super.handleEvent(canvas, elapsed);
        // An event a child handles is not used for paging.
        if (contained) return contained;

        DragTracker drag = canvas.getDragSnapshot();
        int dx;
        if (null != drag && handlePointer(drag)) {
            if (drag.isTap()) {
                tapped = true;
            } else {
                dx = drag.startX - drag.lastX;
                // A positive dx means the pointer moved left. It counts only if horizontal travel
                // exceeds vertical travel.
                left = 0 < dx && !drag.started && dx > Math.abs(drag.startY - drag.lastY);
                dx = drag.startX - drag.lastX;
                right = !left && 0 > dx && !drag.started && Math.abs(dx) > Math.abs(drag.startY - drag.lastY);
            }
        }

        if (!selected && (tapped || left || right)) {
            setSelected(true);
        }
        if (!selected) return false;

        // Both keys are consumed whenever the picker is selected. Key 17 acts as right and key 18
        // as left.
        right = canvas.consumeKeyPress(17) || right;
        left = canvas.consumeKeyPress(18) || left;

        if (!right && !left) return false;
        // With one item or a scroll running, the event is consumed but nothing moves.
        if (2 <= items.length && !scroller.active) {
            int oldIndex;
            AvatarEditor editor;
            synchronized (this) {
                // The old index is kept so a rejected change can be undone.
                oldIndex = index;
                // Right steps back and left steps forward. If both are set they cancel.
                if (right) index--;
                if (left) index++;
                // Wraps around both ends. Example with 5 items: -1 becomes 4 and 5 becomes 0.
                index = Math.abs(items.length+index) % items.length;
            }
            synchronized (this) {
                editor = link;
            }
            /* The linked editor takes the new value; otherwise the change is undone. */
            if (null != editor) {
                boolean changed = false;
                // The change is accepted only when this picker is the editor's hair picker.
                // Otherwise the index is restored and the event is left unconsumed.
                if (editor.carousel == this) {
                    editor.selectedIndex = editor.carousel.getSelectedValue();
                    changed = true;
                }
                if (!changed) {
                    index = oldIndex;
                    return false;
                }
            }
            /* Scroll by half an item plus the spacing. */
            int config = (itemRenderer.tileWidth>>1) + spacing;
            if (right) {
                scroller.start(new int[]{0}, new int[]{config}, 250L, 10L, (byte) 1, this);
            }
            if (left) {
                scroller.start(new int[]{0}, new int[]{-config}, 250L, 10L, (byte) 1, this);
            }
        }
        return true;
    }

    public final void onChanged(AnimationListener source) {
        // savedIndex follows index only when the scroll ends, so paint keeps the old item centred
        // while the offset animates.
        savedIndex = index;
        dragOffset = 0;
        invalidate();
    }

    public final void onChangedWithValues(AnimationListener source, int[] data) {
        dragOffset = data[0];
        invalidate();
    }

    /**
     * Paints the row of items around the current one. While no scroll animation
     * runs, the centre item is drawn with the selected renderer.
     */
    public final void paint(Graphics g) {
        int frames = items.length;
        boolean idle = !scroller.active;
        int tileCount = 0;

        // A single item is drawn once. Otherwise frame is the smallest odd tile count spanning the
        // width, plus 2 tiles that cover the edges while scrolling.
        if (1 == frames) {
            tileCount = 1;
        } else {
            // Example: width 176, tiles 20 wide, spacing 8. Seven tiles span 188, so 9 are drawn.
            int frame = 1;
            for (;itemSpan(frame, spacing) < bounds.width;frame++);
            if (0 == (frame & 1)) {
                frame--;
            }
            tileCount = 2+frame;
        }

        int spacingValue = spacing;
        int itemIndex = savedIndex;

        int c2Xmin = g.getClipX();
        int c2Ymin = g.getClipY();
        int c2Width = g.getClipWidth();
        int c2Height = g.getClipHeight();
        int xmin = 0;
        int xmax = 0;
        int ymin = 0;
        int ymax = 0;

        if (this.bounds.x > c2Xmin) xmin = this.bounds.x;
        else xmin = c2Xmin;

        if (this.bounds.y > c2Ymin) ymin = this.bounds.y;
        else ymin = c2Ymin;

        if (1+this.bounds.getRight() < c2Xmin+c2Width) xmax = 1+this.bounds.getRight();
        else xmax = c2Xmin+c2Width;

        if (1+bounds.getBottom() < c2Ymin+c2Height) ymax = 1+bounds.getBottom();
        else ymax = c2Ymin+c2Height;

        if (xmin < xmax && ymin < ymax) {
            // Narrows the caller's clip to this picker. The saved clip is restored below.
            g.clipRect(xmin,ymin,xmax-xmin,ymax-ymin);

            /* The x position of the leftmost item in the row. */
            int x = dragOffset + this.bounds.x + ((this.bounds.width - itemSpan(tileCount, spacingValue)) >> 1);

            // The row starts half the tile count left of the centre item. Example: 9 tiles around
            // item 0 start at slot -4.
            int slot = itemIndex - (tileCount >> 1);
            int y = this.bounds.y + centerOffset;

            int propertyY = this.bounds.y;
            while (0 != tileCount) {
                int cid = Math.abs(frames + slot) % frames;
                // While idle the centre tile is skipped because selectedRenderer draws it below.
                if (slot != itemIndex || !idle) {
                    itemRenderer.drawTile(g, items[cid], x, y);
                }
                x += itemRenderer.tileWidth+spacingValue;
                slot++;
                tileCount--;
            }

            if (idle) {
                selectedRenderer.drawTile(g, items[itemIndex],
                                        this.bounds.x + ((this.bounds.width - selectedRenderer.tileWidth)>>1),
                                        propertyY);
            }
            g.setClip(c2Xmin,c2Ymin,c2Width,c2Height);
        }
    }

    public final void setSize(int width, int height) {
        super.setSize(width,height);
        // Recomputes height and vertical centring for the new width.
        tick(width);
    }

    protected final boolean isInteractive() {
        return true;
    }
}
