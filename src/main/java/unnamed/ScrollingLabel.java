/*
 * Shows an icon centered above one line of text, sized to the shorter screen dimension, and
 * scrolls the text as a repeating marquee when it is wider than that. The constructor fixes
 * maxWidth and height and registers with TickScheduler at 50 ms. layout sizes bounds from the icon
 * and text and decides whether to scroll; onTick moves scrollOffset one pixel and invalidates;
 * paint draws two copies of the text shifted by that offset. A tap or key press hands the label to
 * the LinkListener given at construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A label showing an optional icon and a line of text.
 * Features:
 * - Automatically scrolls text if it's too wide
 */
public final class ScrollingLabel extends UiComponent implements TickListener {
    private int maxWidth;        // Maximum width (screen width - padding)
    private int height;          // Height area label occupies
    private Image icon = null;   // Icon to show in line with text
    private int scrollOffset;    // Current scroll position
    private boolean scrolling;   // Whether text is longer than maxWidth and should scroll
    private String text;         // Text to show in label
    private TextFont font;     // Size of font
    private LinkListener linkListener; // Handle to link listener
    private String title;		// Handle to link information

    public ScrollingLabel(LinkListener listener) {
        linkListener = listener;
        
        font = UiAssets.blackText;
        
        // Size to viewport width if the screen is in portrait mode; otherwise, size to viewport height
        if (WidgetRenderer.copyMainBounds().width < WidgetRenderer.copyMainBounds().height) {
            // A 240-wide portrait viewport gives 208 here, and height below then becomes 208 / 6 =
            // 34.
            maxWidth = WidgetRenderer.copyMainBounds().width - 32;
        } else {
            maxWidth = WidgetRenderer.copyMainBounds().height - 32;
        }
        
        // Height is always 1/6 of width
        height = maxWidth / 6;
        
        // Ticks keep arriving until onRemoved unregisters the label.
        TickScheduler.schedule(this, 50);
    }

    protected final void tick(int width) {
    	// Determine size of label
        int iconWidth, iconHeight;        
        if (icon != null) {
            iconWidth = icon.getWidth();
            iconHeight = icon.getHeight();
        } else {
            // Without an icon, the label reserves a full maxWidth by height area in the icon's
            // place.
            iconWidth = maxWidth;
            iconHeight = height;
        }
        int stringWidth, stringHeight = 0;
        if (text != null && !text.equals("")) {
            stringWidth = font.stringWidth(text);
            stringHeight = font.getLineHeight();
        } else {
            // Missing or empty text counts as maxWidth wide but adds no line height.
            stringWidth = maxWidth;
        }
        if (stringWidth > maxWidth) {
            scrolling = true;
        }
        // For example, an icon 48 wide, text 300 wide and maxWidth 208 give a 208-wide scrolling
        // label. bounds.y is not set here.
        int labelWidth = Math.min(maxWidth, Math.max(iconWidth, stringWidth));
        bounds.width = labelWidth;
        bounds.height = iconHeight + stringHeight;
        bounds.x = (WidgetRenderer.copyMainBounds().width - labelWidth) / 2;
    }

    protected final synchronized void onRemoved(UiComponent component) {
    	removeAllChildren();
        TickScheduler.remove(this);
    }

    public final void paint(Graphics g) {
    	if (icon != null) {
            int iconX = (WidgetRenderer.copyMainBounds().width - icon.getWidth()) / 2;
            int iconY = bounds.y;
            // 0x14 is Graphics.TOP | Graphics.LEFT, and the icon is centered on the full screen
            // width rather than within bounds.
            g.drawImage(icon, iconX, iconY, 0x14);
        }
    	if (text == null) {
    		return;
    	}
        // Remember original clip
        int originalClipX = g.getClipX();
        int originalClipY = g.getClipY();
        int originalClipWidth = g.getClipWidth();
        int originalClipHeight = g.getClipHeight();
        
        // Set up clip around component
        g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
        
        int stringWidth = font.stringWidth(text);
        // The first copy starts at the right edge and moves left as scrollOffset grows. The second
        // copy follows 10 pixels after the end of the first, so the text loops without a gap.
        int stringPositionLeft = bounds.x + bounds.width - scrollOffset;
        int stringPositionY = bounds.y + (icon != null ? icon.getHeight() : height);
        if (scrolling) {
            font.drawString(g, text, stringPositionLeft, stringPositionY, 0x14);
            font.drawString(g, text, stringPositionLeft + 10 + stringWidth, stringPositionY, 0x14);
        } else {
            int stringPositionCentered = bounds.x + (bounds.width - stringWidth) / 2;
            font.drawString(g, text, stringPositionCentered, stringPositionY, 0x14);
        }
        
        // Restore original clip
        g.setClip(originalClipX, originalClipY,
                originalClipWidth, originalClipHeight);
    }

    protected final boolean isInteractive() {
        return true;
    }
    
    public final void setIcon(Image icon) {
    	this.icon = icon;    	
    }
    
    public final void setTitle(String title) {
    	this.title = title;
    }
    
    public final String getTitle() {
    	return title;
    }
    
    public final void setText(String text) {
        this.text = text;
    }
    
    public final int getMaxWidth() {
        return maxWidth;
    }
    
    public final int getHeight() {
        return height;
    }
    
    /**
     * Causes the component to scroll text.
     */
	public final void onTick() {
		int lastOffset = scrollOffset;
        // Scroll only if text is scrolling
        if (scrolling) {
            ++scrollOffset;
        } else {
            scrollOffset = 0;
        }
        // Wrap around once the text has scrolled fully past
        int stringWidth = 0;
        if (text != null && !text.equals("")) {
            stringWidth = font.stringWidth(text);
        }
        // The wrap point is where the second copy has reached the left edge. With bounds.width 208
        // and stringWidth 300, offset 518 drops back to 208, which puts the first copy exactly
        // where the second one was, so the jump cannot be seen.
        if (scrollOffset >= stringWidth + bounds.width + 10) {
        	scrollOffset -= stringWidth + 10;
        }
        
        // Invalidate if actually changed
        if (lastOffset != scrollOffset) {
            // Labels that do not scroll stay at offset 0 and so never ask for a repaint on a tick.
            invalidate();
        }		
	}
	
	public final boolean handleEvent(GameInputCanvas state, int elapsed) {
        // Let the base class handle the event first
        boolean processed = super.handleEvent(state, elapsed);
        if (processed) {
            return processed;
        }
        
        // Get page
        LinkListener page = linkListener;
        
        // Check for a tap on the component
        DragTracker lastEvent = state.getDragSnapshot();
        boolean downClickEvent = false;
        if (lastEvent != null && lastEvent.isTap()) {
            // Only a tap that handlePointer accepts counts as a click on this label.
            if (handlePointer(lastEvent)) {
                downClickEvent = true;
            }
        }
        
        if (!isSelected() && downClickEvent) {
            setSelected(true);
        }
            
        // Without a LinkListener the label can still become selected, but it never follows its
        // link.
        if (null == page) {
            return false;
        }
        
        // Key code 14 triggers the link only while the label is selected. A tap triggers it
        // directly, after first selecting the label.
        if ((isSelected() && state.consumeKeyPress(14))
            || downClickEvent)
        {
            return page.handleUrl(this);
        }
        
        return false;
    }
}
