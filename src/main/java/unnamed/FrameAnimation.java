/*
 * Plays a sequence of images centred on a point, one frame per tick, sized by the first frame.
 * After the last frame it unregisters itself. If it has an owner RouteLayer, it then starts the
 * next animation in the owner's routeMarkers, wrapping to the first. Markers therefore play one
 * after another in a ring, with the owner's pendingCount holding whose turn it is.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameAnimation extends UiComponent implements TickListener {
    private Vector frames;
    private RouteLayer animationOwner;
    private int frameIndex;
    public int delay;
    Point position;

    public FrameAnimation(Vector frames, RouteLayer animationOwner, Point position) {
        this.frames = frames;
        this.animationOwner = animationOwner;
        this.position = position;
        // The first frame fixes the size, so frames must be non-empty and every frame is drawn in
        // this box.
        int frameWidth = ((Image) (frames.elementAt(0))).getWidth();
        int frameHeight = ((Image) (frames.elementAt(0))).getHeight();
        this.bounds = new Rect(position.x - frameWidth / 2, position.y - frameHeight / 2, frameWidth, frameHeight);
        // The given Point is shifted in place to the top-left corner; for example, a 20x10 frame
        // at (100,50) gives (90,45).
        position.x -= frameWidth / 2;
        position.y -= frameHeight / 2;
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
        if (frames != null && frames.size() > frameIndex) {
            // Anchor 20 is Graphics.TOP|LEFT, so the frame is drawn from the box's top-left
            // corner.
            graphics.drawImage((Image) frames.elementAt(frameIndex), bounds.x, bounds.y, 20);
        }
    }

    public final void start(int startDelay) {
        this.delay = 150;
        TickScheduler.schedule(this, this.delay);
    }

    public final void onTick() {
        frameIndex++;
        if (frameIndex >= frames.size()) {
            frameIndex = 0;
            TickScheduler.remove(this);
            if (this.animationOwner != null) {
            	RouteLayer owner = this.animationOwner;
            	// Advances the owner's index and wraps to 0 after the last marker; with 3 markers
            	// the index goes 0,1,2,0. Every element of routeMarkers must be a FrameAnimation.
            	if (owner.pendingCount < owner.routeMarkers.size() - 1) {
                    owner.pendingCount++;
                } else {
                    owner.pendingCount = 0;
                }
                ((FrameAnimation) owner.routeMarkers.elementAt(owner.pendingCount)).start(150);
            }
            relayout();
            return;
        }
        relayout();
    }
}
