/*
 * Off-screen mutable image with its own Graphics: callers draw through getGraphics(), then drawTo
 * copies the image onto another Graphics with its top-left corner at x, y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OffscreenBuffer {
    public OffscreenBuffer(final int width, final int height) {
        image = Image.createImage(width, height);
        graphics = image.getGraphics();
    }

    /**
     * Only the rect's size is used; its position is ignored.
     */
    public OffscreenBuffer(final Rect rect) {
        this(rect.width, rect.height);
    }

    public final Graphics getGraphics() {
        return this.graphics;
    }
    
    public final int getHeight() {
        return this.image.getHeight();
    }
    
    public final int getWidth() {
        return this.image.getWidth();
    }
    
    public final void drawTo(final Graphics graphics, final int x, final int y) {
        graphics.drawImage(this.image, x, y, Graphics.LEFT | Graphics.TOP );
    }
    
    public Image image;
    public Graphics graphics;
}
