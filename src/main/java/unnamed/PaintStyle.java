/*
 * Shows an image centred in the width given to tick, and draws it through WidgetRenderer clipped
 * to its bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Item that displays an image.
 */
public class PaintStyle extends Command {

    protected Image image;

    public PaintStyle(Image img) {
        this(img, null);
    }

    public PaintStyle(Image img, CommandListener sel) {
        super(sel);
        this.image = img;
    }

    protected final void tick(int maxWidth) {
        int sz0 = this.image.getWidth();
        // The half-slack shift is added to bounds.x; an image wider than maxWidth gives a negative
        // shift and moves left.
        this.bounds.x += (maxWidth - sz0) >> 1;

        this.bounds.width = maxWidth < sz0 ? maxWidth : sz0;
        this.bounds.height = this.image.getHeight();
    }

    public void paint(Graphics g) {
        WidgetRenderer.drawImageClipped(g, this.image, this.bounds);
    }

    public void setSize(int w, int h) {
        this.tick(w);
    }
}
