package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Route row of one line, between two station rows (ColorItem): the line's colour bar continues
 * the route stub, followed by the line's image and name. A null image or a null name (a walk) is
 * left out.
 */
public final class ColorBarItem extends UiComponent {

    /** left margin of the image and name, as in ColorItem */
    private static final int padding = Math.max(20,6) + 2;

    private TextFont font;
    private String name;
    private int anchor;
    private int color;
    private Image image;

    public ColorBarItem(TextFont font, String name, int anchor, int color, Image image) {
        this.font = font;
        this.name = name;
        this.anchor = anchor;
        this.color = color;
        this.image = image;
    }

    protected final void tick(int maxWidth) {
        int h = font.getLineHeight();
        if (null != image && image.getHeight() > h) {
            h = image.getHeight();
        }
        bounds.width = maxWidth;
        bounds.height = h + 8;
    }

    public final void paint(Graphics g) {
        // The bar stands where ColorItem draws its halves, so the route reads as one line.
        g.setColor(color);
        g.fillRect(bounds.x + 7, bounds.y, 6, bounds.height);
        int x = bounds.x + padding;
        int centreY = bounds.y + (bounds.height >> 1);
        if (null != image) {
            g.drawImage(image, x, centreY, Graphics.LEFT | Graphics.VCENTER);
            x += image.getWidth() + 4;
        }
        if (null != name) {
            font.drawString(g, name, x, centreY - (font.getLineHeight() >> 1), anchor | Graphics.TOP);
        }
    }
}
