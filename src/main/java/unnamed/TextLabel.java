/*
 * Wraps a string to the width it is given and draws the wrapped lines through a TextFont, aligned
 * by flag bits.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TextLabel extends UiComponent {
	public TextFont renderer;
	public String text;
	private Vector lines;
	public int flags;

	public TextLabel(TextFont font, String text) {
		this(font, text, 4);
	}

	public TextLabel(TextFont font, String text, int flags) {
		// Clears bits 0x02, 0x20 and 0x40 and sets 0x10, so the default flags 4 become 20.
		flags = (flags & 0xFFFFFF9D) | 16;
		this.renderer = font;
		this.text = text;
		this.flags = flags;
	}

	protected void wrapLines(int width) {
		bounds.width = width;
		if (lines == null) {
			lines = new Vector();
		} else {
			lines.removeAllElements();
		}
		bounds.height = this.renderer.wrapText(this.text, lines, width);
	}

	/**
	 * Bit 1 anchors x at the horizontal centre, bit 8 at the right edge, otherwise the left edge.
	 */
	public void paint(Graphics g) {
		int x = 0;
		if (0 != (flags & 1)) {
			x = bounds.x + (bounds.width >> 1);
		} else if (0 != (flags & 8)) {
			x = bounds.getRight();
		} else {
			x = bounds.x;
		}
		renderer.drawLines(g, lines, x, bounds.y, flags);
	}

	public final void setSize(int width, int height) {
		super.setSize(width, height);
		wrapLines(width);
	}

	public final void setText(String text) {
		this.text = text;
		relayoutParent();
	}
}
