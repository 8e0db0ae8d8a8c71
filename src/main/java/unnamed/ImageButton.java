/*
 * Button that paints its image clipped to its bounds, sizes itself to the image at the point given
 * by WidgetRenderer.getCallout(), and fires its CommandListener when tapped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageButton extends PaintStyle {
    public ImageButton(final Image image, final CommandListener callback) {
        super(image, callback);
    }

    public final void paint(final Graphics graphics) {
        WidgetRenderer.drawImageClipped(graphics, image, bounds);
    }

    /**
     * Ignores the parent size: the origin comes from the callout point and the size from the
     * image.
     */
    public final void setSize(final int parentWidth, final int parentHeight) {
        final Point point;
        bounds.x = (point = WidgetRenderer.getCallout()).x;
        bounds.width = image.getWidth();
        bounds.y = point.y;
        bounds.height = image.getHeight();
    }

    public final boolean handleEvent(final GameInputCanvas inputCanvas, final int elapsed) {
        boolean ok = true;
        // The base class handles the event first, and only when it declines is a tap checked here.
        if ((ok = super.handleEvent(inputCanvas, elapsed))) {
            return ok;
        }
        ok = false;
        CommandListener cl;
        synchronized (this) {
            // The listener is read under the object's lock and then called outside it.
            cl = this.commandListener;
        }
        if (null != cl) {
            final DragTracker localDragTracker;
            // Fires only for a tap that hits the button, and the listener's result becomes the
            // return value.
            if ((localDragTracker = inputCanvas.getDragSnapshot()) != null && localDragTracker.isTap() && handlePointer(localDragTracker)) {
                return cl.onCommand(this);
            }
        }
        return ok;
    }
}
