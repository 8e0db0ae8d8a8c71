/*
 * Displays wrapped, horizontally centered text over an optional backdrop. layout wraps the text
 * into lines that fit the width it is given and sizes bounds from them. paint draws those lines
 * inside the overlap of bounds and the current clip, so layout must run before the first paint.
 * setText stores new text and asks the parent to lay out again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * UI component to display text labels
 */
public final class Label extends Command

{
	private TextFont font;
	private String text;
	private int alignFlags;
	private Vector lines;
	private boolean drawBorder = true;

    /**
     * Creates a new label.
     * @param font			 Font to use for text
     * @param text           text for label
     * @param alignStyleFlags alignment flags
     * @param commandListener listener for the label
     */
    public Label(TextFont font,
                        String text,
                        int alignStyleFlags,
                        CommandListener commandListener) {
    	super(commandListener);

        // For example, flags 0x63 become 0x01 here and 0x11 after the next step. Of these bits,
        // only the 1 bit is read later, by layout.
        alignStyleFlags &= ~0x62;
      
        this.font = font;
        this.text = text;
        // Replace the cleared vertical flags with 0x10
        alignStyleFlags |= 0x10;
        this.alignFlags = alignStyleFlags;
    }
    
	protected final void tick(int maxLayoutWidth) {
        bounds.width = 0;
        bounds.height = 0;
        // The margin is two widths of 'M': it is taken off the wrap width and added back to the
        // final width.
        int border = font.charWidth('M') << 1;

        // Wrap the text
        if (lines == null) {
            lines = new Vector();
        } else {
            lines.removeAllElements();
        }
        // wrapText fills lines, and its return value becomes the label height before the extra
        // line is added.
        bounds.height = font.wrapText(text, lines,
                maxLayoutWidth - border);

        // Add one extra line height
        bounds.height += font.getLineHeight();

        // Find the maximum line width used
        for (int i = 0; i < lines.size(); i++) {
            int width = font.stringWidth(
                    (String) lines.elementAt(i));
            if (width > bounds.width) {
                bounds.width = width;
            }
        }

        // Pad the label width with a little margin
        bounds.width += border;

        // Center horizontally if flag 1 is set
        if (0 != (this.alignFlags & 1)) {
        	// With maxLayoutWidth 240, a widest line of 150 and a margin of 16, the width is 166
        	// and bounds.x moves by 37.
        	bounds.x += (maxLayoutWidth - bounds.width) >> 1;
        }
    	
	}
	public final String getText() {
		return this.text;
	}

	public final void paint(Graphics g)
	{
        if (null == text)
        {
        	return;
        }

        int originalClipX = g.getClipX();
        int originalClipY = g.getClipY();
        int originalClipWidth = g.getClipWidth();
        int originalClipHeight = g.getClipHeight();

        // Determine where to clip to
        int clipLeft = bounds.x > originalClipX
                        ? bounds.x
                        : originalClipX;
        int clipTop = bounds.y > originalClipY
                        ? bounds.y
                        : originalClipY;
        int bottom = 1 + bounds.getBottom();
        int right = 1 + bounds.getRight();
        int originalClipRight = originalClipX + originalClipWidth;
        int originalClipBottom = originalClipY + originalClipHeight;
        int clipRight = right < originalClipRight
        				? right
        				: originalClipRight;
        int clipBottom = bottom < originalClipBottom
        				? bottom
        				: originalClipBottom;

        // Do a clip to component bounds
        if (clipLeft >= clipRight || clipTop >= clipBottom) {
			// Nothing is drawn when the label lies wholly outside the current clip.
			return;
		}
        // The text is drawn around the label's middle column, starting half a line down, which
        // together with the extra line height from layout leaves half a line of space above and
        // below.
        g.clipRect(clipLeft, clipTop,
                clipRight - clipLeft, clipBottom - clipTop);

        // Background
        if(drawBorder) {
        	WidgetRenderer.drawBackdrop(g,
                bounds.x, bounds.y,
                bounds.width, bounds.height);
        }

        // Label text
        font.drawLines(g, lines,
        		 bounds.x + (bounds.width >> 1),
        		 bounds.y + (font.getLineHeight() >> 1),	 
        		 17);

        // Restore previous clip
        g.setClip(originalClipX, originalClipY,
                originalClipWidth, originalClipHeight);
	}
	
    public final void setBorder(boolean border) {
        drawBorder = border;
    }
    
    public final void setSize(int width, int height) {
    	tick(width);
    }
    
    public final void setText(String text) {
        this.text = text;
        // lines still hold the old wrapping until layout runs again.
        relayoutParent();
    }
}
