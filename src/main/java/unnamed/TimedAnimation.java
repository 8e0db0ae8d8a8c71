/*
 * Draws one tile of a TileSheet, cycling through frames on a timer. The frame sequence is either
 * the given index array or every tile in order. tick sizes the component to the tile height,
 * centres the tile and passes startTime to TickScheduler.schedule. onTick advances and wraps the
 * frame and counts repeatCount down once per full cycle, stopping at zero unless repeatCount
 * equals defaultFrame (-1), which keeps it looping. Removal from the parent stops it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TimedAnimation extends UiComponent implements TickListener, AnimationListener {
	 public static byte defaultFrame = -1;
	 private TileSheet source;
	 private int[] frameOrder;
	 private int frameCount;
	 private Rect tileBounds;
	 private int currentFrame;
	 private long startTime;
	 private int repeatCount;
	
	 public TimedAnimation(long startTime, int repeatCount, TileSheet source, int[] frames) {
	     // Of the negative counts, only -1 is accepted; a count of 0 never gets scheduled by tick.
	     if (repeatCount < 0 && defaultFrame != repeatCount) {
	         throw new IllegalArgumentException();
	     } else {
	         // frameCount must be positive, since onTick takes the index modulo it.
	         this.frameCount = null != frames ? frames.length : source.getTileCount();
	         this.tileBounds = new Rect();
	         this.startTime = startTime;
	         this.repeatCount = repeatCount;
	         this.source = source;
	         this.frameOrder = frames;
	         this.tileBounds.width = this.source.getTileWidth();
	         this.tileBounds.height = this.source.getTileHeight();
	     }
	 }
	
	 private void stopAnimation() {
	     this.currentFrame = 0;
	     TickScheduler.remove(this);
	 }

	 /**
	  * Sets the width, takes the height from the tile and centres the tile rectangle in bounds.
	  * Ticking restarts from frame 0 only when it is not already scheduled and loops are left.
	  */
	 public final void tick(int width) {
	     this.bounds.width = width;
	     this.bounds.height = this.source.getTileHeight();
	     Point center = new Point();
	     this.bounds.getCenter(center);
	     Rect target = this.tileBounds;
	     int centerX = center.x;
	     int centerY = center.y;
	     target.setCenter(centerX, centerY);
	     TimedAnimation animation = this;
	     if (!TickScheduler.isScheduled(this) && 0 != this.repeatCount) {
	    	 animation.currentFrame = 0;
	         TickScheduler.schedule(this, animation.startTime);
	     }
	 }

	protected final void onRemoved(UiComponent parent) {
	    stopAnimation();
	}

	public final void paint(Graphics graphics) {
	    // With a frame array, currentFrame indexes that array and the tile drawn is its entry.
	    this.source.drawTile(graphics, null != this.frameOrder ? this.frameOrder[this.currentFrame] : this.currentFrame, this.tileBounds.x, this.tileBounds.y);
	 }
	
	public final void setSize(int width, int height) {
	     this.tick(width);
	 }

	 public final void onTick() {
	     TimedAnimation animation = this;
	     animation.currentFrame++;
	     animation.currentFrame %= animation.frameCount;
	     // repeatCount drops by one each time the frame wraps to 0; for example, 2 repeats with 3
	     // frames stop after 6 ticks.
	     if (0 == animation.currentFrame && defaultFrame != animation.repeatCount && 0 == --animation.repeatCount) {
	    	 stopAnimation();
	     }
	
	     invalidate();
	 }
}
