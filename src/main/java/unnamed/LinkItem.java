/*
 * Shows wrapped text as a link. tick wraps the text with the focused font. paint draws a blue
 * underline under each line, or a blue bar when selected, and then the text. handleEvent hands the
 * item's id to the owning InputValidator when the selected item is tapped or key 14 is pressed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Item that displays text using two different styles.
 */
final public class LinkItem extends UiComponent {

    private Vector lines;
    private String text;
    private String name;

    private TextFont focusedFont;
    private TextFont normalFont;
    private int alignment;

    private InputValidator owner;

    /**
     * focusedFont is used when selected and normalFont otherwise. pad is not stored.
     */
    public LinkItem(TextFont focusedFont, TextFont normalFont, String text,
            String id, int pad, InputValidator linkHandler) {

        this.focusedFont = focusedFont;
        this.normalFont = normalFont;
        this.text = text;
        name = id;
        // In paint, bit 1 of alignment selects centring and bit 8 selects right alignment; 17 has
        // bit 1 set, so the text is centred.
        alignment = 17;
        this.owner = linkHandler;
    }

    @Override
    protected void tick(int width) {
        this.bounds.width = width;

        if (null == this.lines)
            this.lines = new Vector();
        else
            this.lines.removeAllElements();

        // wrapText fills lines and returns the height; wrapping always uses the focused font,
        // whichever font paint later draws with.
        this.bounds.height = this.focusedFont.wrapText(this.
                text, this.lines, width);
    }

    public boolean handleEvent(GameInputCanvas inputMgr, int elapsed) {

        if (super.handleEvent(inputMgr, elapsed))
            return true;

        DragTracker pointerTrk = inputMgr.getDragSnapshot();

        boolean valid = null != pointerTrk
                && pointerTrk.isTap()
                && handlePointer(pointerTrk);

        if (!selected && valid) {
            setSelected(true);
        }

        if (null == this.owner || this.selected == false)
            return false;

        // consumeKeyPress(14) is evaluated first, so key 14 is taken even when a tap already
        // qualifies; either one leads to accept with this item's id.
        if (!inputMgr.consumeKeyPress(14)
                && !valid)
            return false;

        return this.owner.accept(this.name);
    }

    public void paintBackground(Graphics g) {
    }

    public void paint(Graphics g) {
        TextFont font = this.selected ? this.focusedFont : this.normalFont;

        int x = 0;

        if (null != this.lines) {
            if (0 != (this.alignment & 1)) {
                // Example: bounds.x 10 and width 100 give an anchor of 60; a 40-pixel line then
                // starts at 60 - 20 = 40.
                x = this.bounds.x + (this.bounds.width >> 1);

            } else if (0 != (this.alignment & 8)) {
                x = this.bounds.getRight();

            } else {
                x = this.bounds.x;
            }
        }

        int oldColor = g.getColor();
        g.setColor(0, 0, 255);

        int y = this.bounds.y;

        int lineHeight = font.getLineHeight();
        for (int i = 0; i < this.lines.size(); i++) {
            // Remember the x position
            int xBak = x;

            if (!this.selected) {
                // When unselected, y moves down by lineHeight + 1 before each line, so the
                // underline of line i sits at bounds.y + (i + 1) * (lineHeight + 1).
                y += lineHeight + 1;
            }

            String line = (String) this.lines.elementAt(i);
            int lineWidth = font.stringWidth(line);

            // Adjust x to reflect the alignment property
            if (0 != (this.alignment & 1))
                xBak -= lineWidth >> 1;

            else if (0 != (this.alignment & 8))
                xBak -= lineWidth;

            if (this.selected) {
                g.fillRect(xBak, y, lineWidth, lineHeight);
            } else {
                g.drawLine(xBak, y, xBak + lineWidth, y);
            }
        }

        g.setColor(oldColor);

        // The colour is restored before drawLines paints the text from the same anchor.
        font.drawLines(g, this.lines, x, this.bounds.y, this.alignment);
    }

    public void setSize(int w, int h) {
        super.setSize(w, h);

        this.tick(w);
    }

    protected boolean isInteractive() {
        return true;
    }
}
