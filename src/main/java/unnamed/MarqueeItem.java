package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list item that shows an optional icon, a title and a value side by side. When the
 * item is selected, a title or value that is wider than its area scrolls horizontally
 * on a {@link TickScheduler} tick. The item holds an optional {@link ItemListener} that
 * is notified when the item is activated or removed.
 * @see ItemListener
 * @see TickScheduler
 */
public final class MarqueeItem extends UiComponent implements TickListener {
    /** The icon image displayed to the left of both text areas. */
    private Image icon;
    /** The scrolling title text for the item. */
    private String title;
    /** The scrolling value text for the item. */
    String value;

    /** The font used to render the title and the value. */
    private TextFont font;
    /** The first color of both background gradients. */
    private int foreground;
    /** The second color of both background gradients. */
    private int background;

    /** The requested width of the title text area in pixels. */
    private int minWidth;
    /** The item width given at construction. */
    public int width;

    /** The current horizontal scroll offset applied to the title text. */
    private int scrollX;
    /** The current horizontal scroll offset applied to the value text. */
    private int scrollY;
    /** The cached pixel width of the title string. */
    private int titleWidth;
    /** The cached pixel width of the value string. */
    private int valueWidth;
    /** The title scroll range after which the title scroll offset wraps back to 0. */
    private int scrollRangeX;
    /** The value scroll range after which the value scroll offset wraps back to 0. */
    private int scrollRangeY;
    /** Whether the title is wider than its area and scrolls. */
    private boolean scrollableX;
    /** Whether the value is wider than its area and scrolls. */
    private boolean scrollableY;

    /** The width of the title section in the bounds rectangle in pixels. */
    private int labelAreaWidth;
    /**
     * The callback object notified when the item is activated or removed.
     */
    ItemListener itemListener;

    /**
     * Creates a new MarqueeItem with the given font, title, icon and value.
     * All fields are assigned directly without processing.
     * @param font the font used to render both text areas
     * @param title the scrolling title text for the item
     * @param icon the icon image rendered to the left
     * @param value the scrolling value text for the item
     * @param hint an unused string
     * @param width the item width
     * @param foreground the first color for both gradient backgrounds
     * @param background the second color for both gradient backgrounds
     * @param minWidth the requested width of the title text area in pixels
     * @param listener the callback to notify on activation and removal, or null
     */
    public MarqueeItem(TextFont font, String title, Image icon,
                      String value, String hint,
                      int width, int foreground, int background, int minWidth,
                      ItemListener listener) {
        this.font = font;
        this.title = title;
        this.icon = icon;
        this.value = value;
        this.width = width;
        this.foreground = foreground;
        this.background = background;
        this.minWidth = minWidth;
        this.itemListener = listener;
    }

    /**
     * Returns true because this component can be selected and tapped by the user.
     * @return true always
     */
    protected final boolean isInteractive() {
        return true;
    }

    /**
     * Stops the scroll ticker and notifies the listener that the item has been removed.
     * Overrides {@link UiComponent#onRemoved}.
     */
    protected final synchronized void onRemoved(UiComponent parent) {
        // Unregisters from the scheduler before notifying the listener, so tickAll fires no
        // further ticks for a removed item. With a null listener the notification is skipped.
        TickScheduler.remove(this);
        if (null != itemListener) itemListener.onItemDeselected(this);
    }

    /**
     * Selects the item when it is tapped. When the item is selected, a tap or a press
     * of key 14 notifies the listener and consumes the event.
     * Overrides {@link UiComponent#handleEvent}.
     */
    public final boolean handleEvent(GameInputCanvas canvas, int elapsed) {
        boolean tapped = false;
        DragTracker drag = canvas.getDragSnapshot();
        // Only a tap is offered to handlePointer. tapped stays false when there is no drag
        // snapshot or the drag is not a tap.
        if (null != drag && drag.isTap()) tapped = handlePointer(drag);

        // Mark as selected automatically on tap if not already selected
        if ( ! isSelected() && tapped) setSelected(true);
        if ( ! isSelected()) return false;
        // consumeKeyPress runs first, so a selected item swallows key 14 even when the event is
        // also a tap.
        if ( ! canvas.consumeKeyPress(14) && ! tapped) return false;
        if (null != itemListener) itemListener.onItemSelected(this);
        return true;
    }

    /**
     * Lays out the item for the given width and determines whether either text area is
     * too narrow for its text and has to scroll. The scroll range for each text is its
     * pixel width plus a 10-pixel gap minus 1, after which the offset wraps back to 0.
     * Overrides {@link UiComponent#tick}.
     */
    protected final synchronized void tick(int parentWidth) {
        // The value area keeps at least the width of "MMM" plus 4 pixels.
        int textLeading = font.stringWidth("MMM") + 4;
        // The icon takes its width plus a 1-pixel gap, or 0 without an icon.
        int iconWidth = (null == icon) ? 0 : icon.getWidth()+1;
        int iconHeight = (null == icon) ? 0 : icon.getHeight();

        valueWidth = font.stringWidth(value);
        titleWidth = font.stringWidth(title);
        labelAreaWidth = minWidth + 4;

        // Example: parentWidth 176 and "MMM" 24 wide give 148. A minWidth of 160 (label area 164)
        // then shrinks to 148.
        int tgtMinWidth = parentWidth - textLeading;

        /* Shrink the title area if the requested width does not fit. */
        if (tgtMinWidth < labelAreaWidth) {
            labelAreaWidth = tgtMinWidth;
        }

        this.bounds.width = parentWidth;
        // The height is the larger of line height and icon height, plus 4 pixels of padding.
        this.bounds.height = (font.getLineHeight() > iconHeight)
                            ? (font.getLineHeight()+4)
                            : (iconHeight+4);
        // A relayout restarts both texts unscrolled.
        scrollX = 0;
        scrollY = 0;
        // Example: a title 50 pixels wide gives a range of 59, so the offset runs 0..58 and then
        // wraps to 0.
        scrollRangeX = (10+titleWidth) - 1;
        scrollRangeY = (10+valueWidth) - 1;
        // The title scrolls when the label area is narrower than text, padding and icon together.
        // The value scrolls when the remaining width is below its text plus 4.
        scrollableX = labelAreaWidth < (titleWidth + 4 + iconWidth);
        scrollableY = (bounds.width - labelAreaWidth)
                        < (valueWidth+4);
        // A period of 50 ms gives at most 20 one-pixel steps per second. Scheduling again only
        // resets the period and timing of the existing entry.
        TickScheduler.schedule(this, 5*10);
    }

    /**
     * Advances the horizontal scroll offsets of both text areas by one pixel per tick when
     * the item is selected and the respective scrollable flag is set. When the item is not
     * selected both offsets are reset to 0. If either offset changed a repaint is requested.
     * Implements {@link TickListener#onTick}.
     */
    public final void onTick() {
        // Offsets are snapshotted so a repaint is requested only on change. A deselected item
        // already at 0 causes none.
        int prevX = scrollX;
        int prevY = scrollY;

        if (isSelected()) {
            if (scrollableX) {
                scrollX++;
                scrollX %= scrollRangeX;
            }
            if (scrollableY) {
                scrollY++;
                scrollY %= scrollRangeY;
            }
        } else {
            scrollY = 0;
            scrollX = 0;
        }
        if (prevX != scrollX || prevY != scrollY) {
            invalidate();
        }
    }

    /**
     * Paints the item as two gradient sections, the title section and the value section,
     * with the icon to the left of the title. The original clip is saved and restored
     * around all drawing. While a text is scrolled, it is drawn a second time after
     * a 10-pixel gap to produce a wrapping marquee effect.
     * Overrides {@link UiComponent#paint}.
     */
    public final void paint(Graphics g) {
        // The caller's clip is saved here and restored after drawing.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        int textLeading = (null == icon) ? 0
                                        : icon.getWidth()+1;
        int iconHeight = (null == icon) ? 0
                                        : icon.getHeight();
        int x1Original = 1+this.bounds.getRight();
        int y1Original = 1+this.bounds.getBottom();
        int x, y, x1, y1;

        // The drawing area is the intersection of the bounds and the clip. getRight and getBottom
        // plus 1 serve as exclusive edges.
        if (bounds.x > clipX) x = bounds.x;
        else x = clipX;

        if (bounds.y > clipY) y = bounds.y;
        else y = clipY;

        if (x1Original < (clipX+clipWidth)) x1 = x1Original;
        else x1 = clipX+clipWidth;

        if (y1Original < (clipY+clipHeight)) y1 = y1Original;
        else y1 = clipY+clipHeight;

        // Nothing is drawn when the item lies wholly outside the clip.
        if (x < x1 && y < y1) {
            g.setClip(x,y,(x1-x),(y1-y));

            // In paint, textLeading is the icon width plus 1, not the "MMM" width used in tick.
            WidgetRenderer.fillGradient(g, this.bounds.x + textLeading,
                                            y,
                                            this.labelAreaWidth-1-textLeading,
                                            this.bounds.height,
                                            this.foreground,
                                            this.background,
                                            true);
            // The value section starts 1 pixel right of the label area, leaving a 1-pixel column
            // between the gradients.
            WidgetRenderer.fillGradient(g, this.bounds.x + labelAreaWidth+1,
                                            y,
                                            this.bounds.width - labelAreaWidth - 1,
                                            this.bounds.height,
                                            this.foreground,
                                            this.background,
                                            true);

            // The text starts 2 pixels inside its area, shifted left by the scroll offset.
            int textX = this.bounds.x + 1 + 1 - scrollX + textLeading;
            // Text is centred when the item is taller than a line plus 4 pixels, which happens
            // only with a taller icon. Example: height 30, line 14 gives an offset of 8.
            int textY = (this.bounds.height > (font.getLineHeight()+4))
                    ? this.bounds.y + (this.bounds.height-font.getLineHeight())/2
                    : this.bounds.y + 1 + 1;

            int textXValue = this.bounds.x + labelAreaWidth + 1 + 1 - scrollY;

            if (null != icon) {
                // The icon is clipped to its own column so it cannot overlap the title.
                g.setClip(this.bounds.x, y, textLeading, y1-y);
                g.drawImage(icon, this.bounds.x, this.bounds.y +1 +1, Graphics.LEFT|Graphics.TOP);
            }

            g.setClip(this.bounds.x + textLeading, y, this.labelAreaWidth-1-textLeading, y1-y);
            font.drawString(g, this.title, textX, textY,
                                Graphics.LEFT|Graphics.TOP);
            // At offset 0 the first copy sits at rest. Once scrolled, a second copy trails so the
            // text appears to wrap.
            if (scrollableX && 0 < scrollX) {
                font.drawString(g, this.title, textX+10+titleWidth + textLeading, textY,
                                    Graphics.LEFT|Graphics.TOP);

            }

            g.setClip(this.bounds.x + labelAreaWidth + 1, y, this.bounds.width - labelAreaWidth - 1, y1-y);
            font.drawString(g, this.value, textXValue, textY,
                                Graphics.LEFT|Graphics.TOP);
            // Example: a value 80 pixels wide puts its second copy 90 pixels after the first.
            if (scrollableY && 0 < scrollY) {
                font.drawString(g, this.value, textXValue+10+valueWidth, textY,
                                    Graphics.LEFT|Graphics.TOP);
            }
            // Restores the clip saved at entry, since setClip above replaced it.
            g.setClip(clipX,clipY,clipWidth,clipHeight);
        }
    }
}
