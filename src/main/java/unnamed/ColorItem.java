/*
 * Shows one list row with a two-colour bar, a node marker and a label, and opens an AdScreen for
 * targetId when tapped, or when key 14 is pressed while it is selected. tick lays the row out for
 * a width and, if the label is too wide, registers with TickScheduler so that onTick advances
 * scrollOffset while the row is selected. paint draws the label twice so the scroll wraps around.
 * onScreenShown fills a shown screen with the line name, a gauge and helpText.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A list item showing a two-coloured bar and a scrolling label.
 */
public final class ColorItem extends UiComponent implements DialogListener, TickListener, ScreenListener {
    
    /**  padding */
    private static final int padding = Math.max(20,6) + 2;
    
    /**  font */
    private TextFont font;
    
    /**  label text */
    private String label;

    /**
     * Integer.MAX_VALUE as either colour skips painting that half of the bar.
     */
    private int barTopColor = 0xffffff, barBottomColor = 0xffffff;
    
    /**  should scroll */
    private boolean scrolling;
    
    /**  scroll offset */
    private int scrollOffset;
    
    /**  length after which the scroll offset wraps */
    private int scrollRange;

	/**
	 * -1 means activation opens nothing.
	 */
	private int targetId = -1;
	/**
	 * Appended by onScreenShown, which then sets it to null.
	 */
	private String helpText = "";
    
    /**
     * Instantiates a new color item.
     * 
     * @param f the font
     * @param kind selects the label prefix
     * @param which the text appended to the prefix
     * @param barTop colour of the upper bar half
     * @param barBottom colour of the lower bar half
     * @param targetId the id opened when the item is activated
     */
    public ColorItem(TextFont f, int kind, String which, int barTop, int barBottom, int targetId) {
        font = f;
        AppMidlet mid = AppMidlet.getInstance();
        // Only kind 0 to 3 sets a label.
        if(0 == kind) {
            label = new StringBuffer().append(mid.getText(55)).append(' ').append(which).toString();
        } else if(1 == kind) {
            label = new StringBuffer().append(mid.getText(56)).append(' ').append(which).toString();
        } else if(2 == kind) {
            label = new StringBuffer().append(mid.getText(57)).append(' ').append(which).toString();
        } else if(3 == kind) {
            label = new StringBuffer().append(mid.getText(58)).append(' ').append(which).toString();
        }
        barTopColor = barTop; barBottomColor = barBottom;
        this.targetId = targetId;
    }

    protected final boolean isInteractive() {
        return true;
    }

    protected final boolean acceptsFocus() {
        return false;
    }

    protected final void tick(int maxWidth) {
        // Layout is redone only when the width changes. bounds.width caches the last
        // width.
        if (maxWidth == bounds.width) {
            return;
        }
        bounds.width = maxWidth;
        bounds.height = font.getLineHeight() + 20;
        int sw = font.stringWidth(label);
        // padding is 22, so text 200 wide in a 180-wide row scrolls and gets scrollRange 209.
        scrolling = (padding + sw) > maxWidth;
        // With the 10-pixel gap, at offset sw + 9 the trailing copy sits one pixel right of where
        // the leading copy restarts at offset 0, so the wrap moves one pixel like any other step.
        scrollRange = sw + 10 - 1;
        if (scrolling) {
            // Registration happens only when scrolling, and onRemoved unregisters under the same
            // condition.
            TickScheduler.schedule(this, 50);
        }
    }
    
	/* (non-Javadoc)
	 * @see unnamed.UiComponent#onRemoved(unnamed.UiComponent)
	 */
	protected final void onRemoved(UiComponent component) {
		if(scrolling) {
			TickScheduler.remove(this);
		}
	}

    public final void onTick() {
        // The offset advances only while selected and returns to 0 otherwise; invalidate runs only
        // on change, so idle rows trigger no repaint.
        int offset = scrollOffset;
        if(isSelected()) {
            if(scrolling) {
                scrollOffset++;
                scrollOffset %= scrollRange;
            }
        } else {
            scrollOffset = 0;
        }
        if (offset != scrollOffset) {
            invalidate();
        }
    }
    
    /*
     * (non-Javadoc)
     * @see unnamed.UiComponent#paint(javax.microedition.lcdui.Graphics)
     */
    public final void paint(Graphics g) {
        // Intersects the row with the current clip; getRight and getBottom are treated as
        // inclusive, hence the +1 below, and nothing is drawn if the intersection is empty.
        int dirtyX = g.getClipX();
        int dirtyY = g.getClipY();
        int dirtyW = g.getClipWidth();
        int dirtyH = g.getClipHeight();
        int left = ((bounds.x > dirtyX)? bounds.x : dirtyX);
        int top = ((bounds.y > dirtyY)? bounds.y : dirtyY);
        int right = 1 + bounds.getRight();
        int bottom = 1 + bounds.getBottom();
        int clipRight = dirtyX + dirtyW;
        int clipBottom = dirtyY + dirtyH;
        int visibleRight = (right < clipRight)? right : clipRight;
        int visibleBottom = (bottom < clipBottom)? bottom : clipBottom;
        if(left >= visibleRight || top >= visibleBottom) {
            return;
        }
        
        int visibleWidth = visibleRight - left;
        int visibleHeight = visibleBottom - top;
        g.setClip(left, top, visibleWidth, visibleHeight);
        int x = bounds.x + 7;
        int y = bounds.y;
        // The bar is 6 wide at bounds.x + 7, and each half is bounds.height / 2 tall.
        int h = bounds.height >> 1;
        
        if(Integer.MAX_VALUE != barTopColor) {
        	g.setColor(barTopColor);
        	g.fillRect(x, y, 6, h);
		}
        if(Integer.MAX_VALUE != barBottomColor) {
        	g.setColor(barBottomColor);
        	g.fillRect(x, y+h, 6, h);
		}
        
        // Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, so the node image centres on the middle
        // of the bar.
        g.drawImage(UiAssets.getStationNode(), x+3, y+h, 3);

        // Text is clipped to start at padding, so scrolled text never covers the bar.
        g.setClip(bounds.x + padding, top, visibleWidth-padding, visibleHeight);
        
        int sw = font.stringWidth(label);
        int lineY = bounds.y + 10;

        int textX = bounds.x + padding - scrollOffset;
        font.drawString(g, label, textX, lineY, 20);
        if(scrolling && 0 < scrollOffset) {
            // The second copy trails the first by the text width plus 10, making the label appear
            // to loop.
            font.drawString(g, label, textX + 10 + sw, lineY, 20);
        }

        // Restores the caller's clip.
        g.setClip(dirtyX, dirtyY, dirtyW, dirtyH);
    }

	public final boolean handleEvent(GameInputCanvas input, int elapsed) {
		
		// The parent handles the event first and ends processing if it consumed it.
		if(super.handleEvent(input, elapsed))
			return true;
		
		boolean pressed = false;
		
		DragTracker drag;
		if((drag = input.getDragSnapshot()) != null && drag.isTap()) 
			if(handlePointer(drag)) {
				pressed = true;
			}
		
		// A tap on an unselected row both selects and activates it in the same call.
		if((!isSelected()) && pressed) 
			setSelected(true);
		
		// Without a tap, activation needs the row selected and key 14 consumed; after activating,
		// the method still returns false.
		if(!(isSelected() && input.consumeKeyPress(14)) && !pressed)
			return false;
		
		if(-1 != targetId)
			new AdScreen(targetId);
		return false;			
	}


	public final void onCancel() {
	}

	/* (non-Javadoc)
	 * @see unnamed.ScreenListener#onScreenHidden(unnamed.TransitionScreen, boolean)
	 */
	public final void onScreenHidden(TransitionScreen screen, boolean shown) {}

	/* (non-Javadoc)
	 * @see unnamed.ScreenListener#onScreenShown(unnamed.TransitionScreen, boolean)
	 */
	public final void onScreenShown(TransitionScreen screen, boolean shown) {
		if(shown) {
			//Show this line name
			screen.append(new TextItem( UiAssets.getBlueText(), AppMidlet.getInstance().getFormattedText(59, new String[]{TransitNetwork.getLineName(targetId)})));
				screen.append(new GaugeItem( 5 ));
				screen.append(new TextItem( UiAssets.getBlackText(),helpText));
			helpText = null;
		}
	}

	public final void onDialogResult(ConfirmDialog dialog, byte b) {}
}
