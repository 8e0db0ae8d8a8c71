package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Item that displays an image.
 */
public class ImageItem2 extends ListenerItem {

    protected Image image;

    public ImageItem2(Image img) {
        this(img, null);
    }

    public ImageItem2(Image img, CommandHandler sel) {
        super(sel);
        this.image = img;
    }

    /**
     * Centers the image within maxWidth. The width is clamped to maxWidth, but the height is
     * always the image's full height.
     */
    protected final void dispatchEvent(int maxWidth) {
        int sz0 = this.image.getWidth();
        this.bounds.a += (maxWidth - sz0) >> 1;

        this.bounds.c = maxWidth < sz0 ? maxWidth : sz0;
        this.bounds.d = this.image.getHeight();
    }

    public void paint(Graphics g) {
        Clip.drawImage(g, this.image, this.bounds);
    }

    /**
     * The height argument is unused, because the image decides the height.
     */
    public void setSize(int w, int h) {
        this.dispatchEvent(w);
    }
}
