/*
 * Text component that wraps its string to the width it is given and draws the resulting lines.
 * tick fills the lines Vector through TextFont.wrapText and takes the height from it, and paint
 * picks an x from the alignment bits and hands the lines to TextFont.drawLines. lines is filled
 * only by tick, so a layout must happen before paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TextItem extends UiComponent {
    public TextFont wrapper;
    public String text;
    private Vector lines;
    public int alignment;

    public TextItem(TextFont wrapper, String text) {
        this(wrapper, text, 4);
    }

    public TextItem(TextFont wrapper, String text, int alignment) {
        super();
        this.wrapper = wrapper;
        this.text = text;
        // & binds tighter than |, so bits 2, 32 and 64 of the given value are cleared and bit 16
        // is set; the default 4 becomes 20.
        this.alignment = 16 | alignment & -99;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Operations
    ///////////////////////////////////////////////////////////////////////////
    protected void tick(int maxWidth) {
        bounds.width = maxWidth;

        // The Vector is created once and emptied on later calls.
        if (null == lines) {
            lines = new Vector();
        } else {
            lines.removeAllElements();
        }

        // The height is wrapText's return value for the lines it produced at maxWidth.
        bounds.height = wrapper.wrapText(text, lines, maxWidth);
    }

    public void paint(Graphics graphics) {
        int x = 0;
        // Bit 1 anchors x at the horizontal middle (x plus half the width); failing that, bit 8
        // anchors it at the right edge; otherwise it sits at the left edge.
        if (0 != (alignment & 1)) {
            x = bounds.x + (bounds.width >> 1);
        } else if (0 != (alignment & 8)) {
            x = bounds.getRight();
        } else {
            x = bounds.x;
        }

        wrapper.drawLines(graphics, lines, x, bounds.y, alignment);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Accessors
    ///////////////////////////////////////////////////////////////////////////
    public final void setSize(int maxWidth, int maxHeight) {
        super.setSize(maxWidth, maxHeight);
        // Rewraps at once so the height follows the new width.
        tick(maxWidth);
    }

    public final void setText(String text) {
        this.text = text;
        // The old wrapped lines stay in place until tick runs again.
        relayoutParent();
    }

}
