/*
 * Horizontal, wrap-around picker that draws a strip of tiles from one TileSheet around a centred
 * selection tile from another. index is the chosen entry and anchor the one drawn at the centre. A
 * left or right swipe or key press changes index at once and starts a Tween on offset; when the
 * Tween ends, onChanged moves anchor to index and clears offset. Each change also copies the new
 * value into the owning RegistrationScreen's ageGroup when this picker is its ageSlider.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollPicker
  extends UiComponent
  implements ChangeListener {

    private TileSheet itemView;

    private TileSheet selectionView;

    /**
     * Tile index in itemView for each entry; values holds the matching value returned by
     * currentValue.
     */
    private int[] items;

    private int[] values;

    /**
     * Entry drawn at the centre; it lags behind index until the slide animation ends.
     */
    private int anchor;

    private int index;

    private Tween scroller = new Tween();

    /**
     * Horizontal shift of the strip, in pixels, while it slides.
     */
    private int offset;

    private int itemGap = 8;

    /**
     * Vertical inset that centres an item tile inside the selection tile's height.
     */
    private int startOffset;

    private int centerOffset;

    private RegistrationScreen owner;

    public ScrollPicker(TileSheet items, TileSheet selector, int tileIndices[], int values[], int index, RegistrationScreen rScreen) {
        this.itemView = items;
        this.selectionView = selector;
        this.items = tileIndices;
        this.values = values;
        this.owner = rScreen;
        this.anchor = index;
        this.index = index;
    }

    public final void tick(int availWidth) {
        this.bounds.width = availWidth;

        TileSheet item = this.selectionView;

        this.bounds.height = item.tileHeight;
        this.centerOffset = 0;
        item = this.itemView;
        // For example, selection tiles 40 high and item tiles 30 high give a height of 40 and a
        // startOffset of 5.
        this.startOffset = ((this.bounds.height - item.tileHeight) >> 1);
    }

    public final synchronized int currentValue() {
        return this.values[this.index];
    }

    /**
     * Width of a row of drawCount tiles with itemGap between them; 3 tiles 20 wide with a gap of 8
     * give 76.
     */
    private int itemExtent(int drawCount, int itemGap) {
        TileSheet tiles = this.itemView;
        return (drawCount) * tiles.tileWidth + (drawCount - 1) * itemGap;
    }

    public final boolean handleEvent(GameInputCanvas state, int elapsed) {
        if (super.handleEvent(state, elapsed)) {
            return true;
        }

        DragTracker tracker = state.getDragSnapshot();
        boolean activate = false;

        boolean previous = false;

        boolean next = false;

        // A tap selects the picker. A drag counts as a step only while tracker.started is false
        // and its horizontal travel exceeds the vertical: travel to the left means next, travel to
        // the right means previous.
        if ((null != tracker) && this.handlePointer(tracker)) {
            if (tracker.isTap()) {
                activate = true;
            } else {
                next = ((tracker.startX - tracker.lastX) > 0) &&
                        !tracker.started &&
                        ((tracker.startX - tracker.lastX) >
                        Math.abs(tracker.startY - tracker.lastY));

                previous = ((tracker.startX - tracker.lastX) < 0) &&
                        !tracker.started &&
                        (Math.abs(tracker.startX - tracker.lastX) >
                        Math.abs(tracker.startY - tracker.lastY));
            }
        }

        if (!this.selected && ((activate || previous || next))) {
            this.setSelected(true);
        }

        // Keys are handled only once the picker is selected; a swipe on an unselected picker both
        // selects it and steps.
        if (!this.selected) {
            return false;
        }

        previous = previous ||
                state.consumeKeyPress(17);

        next = next ||
                state.consumeKeyPress(18);

        if (previous || next) {
            // With one entry, or while a slide runs, the step is dropped but the event still
            // counts as handled.
            if ((this.items.length > 1) &&
                    !this.scroller.active) {
                int prevIndex = this.index;

                synchronized (this) {
                    if (previous) {
                        this.index -= 1;
                    }

                    if (next) {
                        this.index += 1;
                    }
                    // Wraps in both directions: with 5 entries, stepping back from 0 gives |5-1| %
                    // 5 = 4, and stepping on from 4 gives 10 % 5 = 0.
                    this.index = Math.abs(this.items.length +
                            this.index) %
                            this.items.length;
                }

                boolean success = true;

                RegistrationScreen[] trg;
                synchronized (this) {
                    trg = new RegistrationScreen[] {
                            this.owner
                        };
                }

                // If the owner's ageSlider is another picker, the step is undone and the event is
                // not handled; with no owner, the step goes ahead.
                if (null != trg[0]) {
                    if (trg[0].ageSlider == this) {
                        trg[0].ageGroup = trg[0].ageSlider
                                .currentValue();

                        success = true;
                    } else {
                        success = false;
                    }
                }

                if (!success) {
                    this.index = prevIndex;

                    return false;
                }
                // The strip slides by half a tile plus the gap; 20-wide tiles with a gap of 8 give
                // 18. Previous moves it right and next moves it left, and onChanged then snaps
                // offset back to 0 at the new anchor.
                int padding = ((this.itemView.tileWidth >> 1) + this.itemGap);

                if (previous) {
                    int[] start = new int[] {
                            0
                        };

                    int[] end = new int[] {
                            padding
                        };

                    this.scroller.start(start, end, 250, 10, (byte) 1, this);
                }

                if (next) {
                    int[] start = new int[] {
                            0
                        };

                    int[] end = new int[] {
                            -padding
                        };

                    this.scroller.start(start, end, 250, 10, (byte) 1, this);
                }
                return true;
            }
            return true;
        }

        return false;
    }

    public final void onChanged(AnimationListener target) {
        this.anchor = this.index;
        this.offset = 0;
        this.invalidate();
    }

    public final void onChangedWithValues(AnimationListener target, int[] values) {
        this.offset = values[0];
        this.invalidate();
    }

    public final void paint(Graphics g) {
        int count = this.items.length;
        boolean selected = !this.scroller.active;
        int drawCount;
        // Tile count is the smallest number whose row reaches the width, made odd so that one tile
        // sits at the centre, plus a spare tile at each side for the slide. With width 100,
        // 20-wide tiles and a gap of 8, the extents 20, 48, 76, 104 give 4, rounded down to 3, so
        // 5 tiles.
        if (1 == count) {
            drawCount = 1;
        } else {
            int availWidth = this.bounds.width;
            int sampleCount = 1;

            while (this.itemExtent(sampleCount, this.itemGap) < availWidth) {
                sampleCount++;
            }

            if ((sampleCount & 1) == 0) {
                sampleCount--;
            }
            drawCount = sampleCount + 2;
        }

        int itemGap = this.itemGap;
        int sample = anchor;
        int count2 = count;
        int drawCount2 = drawCount;
        Graphics g2 = g;
        int xStart, xEnd;
        int yStart;
        int yEnd;
        int idx;
        clipped:
        {
            // Drawing is limited to where the picker's bounds meet the current clip. An empty
            // intersection draws nothing; otherwise the old clip is restored at the end.
            int gx = g2.getClipX();
            int gy = g2.getClipY();
            int gw = g2.getClipWidth();
            int gh = g2.getClipHeight();

            int ax = bounds.x;
            int ay = bounds.y;

            xStart = ax > gx ? ax : gx;
            yStart = ay > gy ? ay : gy;
            xEnd = 1 + bounds.getRight();
            yEnd = 1 + bounds.getBottom();
            int x2 = gx + gw;
            int y2 = gy + gh;
            xEnd = xEnd < x2 ? xEnd : x2;
            yEnd = yEnd < y2 ? yEnd : y2;
            if (xStart >= xEnd || yStart >= yEnd) break clipped;

            g2.clipRect(xStart, yStart, xEnd - xStart, yEnd - yStart);

            int width = itemExtent(drawCount2, itemGap);
            int px = offset + bounds.x + ((bounds.width - width) >> 1);
            // The first tile is drawCount/2 entries before anchor, wrapped into range; with 5
            // tiles, 3 entries and anchor 0, idx -2 maps to |3-2| % 3 = 1.
            idx = sample - (drawCount2 >> 1);

            int py = bounds.y + startOffset;

            int anchorY = bounds.y;

            while (0 != drawCount2) {
                int tileIdx = (Math.abs(count2 + idx) % count2);

                // while idle, the centre item is drawn by the selection view below
                if ((idx != sample) || !selected) {
                    itemView.drawTile(g2, items[tileIdx], px, py);
                }
                px += (itemView.tileWidth + itemGap);
                idx++;
                --drawCount2;
            }

            // The selection tile is centred horizontally and drawn at the top edge, while item
            // tiles sit startOffset lower.
            if (selected) {
                this.selectionView.drawTile(g2, this.items[sample],
                        bounds.x + ((bounds.width - this.selectionView.tileWidth) >> 1
                                ), anchorY);
            }
            g2.setClip(gx, gy, gw, gh);

        }
    }

    public final void setSize(int width, int height) {
        // tick uses only the width; the height is then set to the selection tile's height.
        super.setSize(width, height);
        this.tick(width);
    }

    protected final boolean isInteractive() {
        return true;
    }
}
