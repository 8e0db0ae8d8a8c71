package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The <code>AnimatedIcon</code> component cycles through the tiles of a
 * <code>TileSheet</code>, either endlessly or for a number of repetitions.
 * 
 * @see AnimationListener
 */
public final class AnimatedIcon extends UiComponent implements TickListener, AnimationListener {
	
	/**
	 * This is the value to use for the number of repetitions when you need an
	 * infinite animation loop.
	 */
	public static byte UNBOUNDED = -1;
	
	private TileSheet frames;
	private long seed;
	private int frame;
	private int repeatsLeft;
	private int frameCount;
	private int[] frameOrder;
	
	/**
	 * Creates the <code>AnimatedIcon</code> for the given tiles.
	 * 
	 * @param seed the value handed to the tick scheduler
	 * @param repetitions the number of loops, or <code>UNBOUNDED</code>
	 * @param frameSet the tiles to animate
	 * @param playOrder the tile indices to play in turn, or <code>null</code> for the sheet's order
	 */
	public AnimatedIcon(long seed, int repetitions, TileSheet frameSet, int[] playOrder) {
		// Valid repetitions are zero or more, or exactly UNBOUNDED (-1); other negative values
		// throw.
		if(repetitions < 0 && UNBOUNDED != repetitions)
			throw new IllegalArgumentException();
		frameCount = (null != playOrder)? playOrder.length : frameSet.tileCount;
		this.seed = seed;
		repeatsLeft = repetitions;
		frames = frameSet;
		// With frameOrder null, paint() draws tiles by their index, 0 to frameCount - 1.
		frameOrder = playOrder;
	}
	
	private void stopAnimation() {
		frame = 0;
		TickScheduler.remove(this);
	}
	
	public final void tick(int forWidth) {
		int frameWidth = frames.tileWidth;
		// Centers the tile in the given width: width 100 and tile 40 give x = 30; a narrower width
		// gives a negative x.
		bounds.x = (forWidth - frameWidth) >> 1;
		bounds.width = (forWidth < frameWidth)? forWidth : frameWidth;
		bounds.height = frames.tileHeight;
		
		// Restarts from frame 0 only when not already scheduled, so repeated layout calls don't
		// reset a running animation, and only while repetitions are left.
		if(!TickScheduler.isScheduled(this) && 0 != repeatsLeft) {
			frame = 0;
			TickScheduler.schedule(this, seed);
		}
	}
	
	protected final void onRemoved(UiComponent parent) {
		stopAnimation();
	}
	
	public final void paint(Graphics g) {
		frames.drawTile(g, (null != frameOrder)? frameOrder[frame] : frame, bounds.x, bounds.y);
	}
	
	public final void setSize(int width, int height) {
		tick(width);
	}
	
	public final void onTick() {
		++frame;
		// A sheet with zero tiles makes this modulo throw ArithmeticException.
		frame %= frameCount;
		// One repetition is spent each time the frame wraps to 0: 3 frames and 2 repetitions stop
		// after 6 ticks.
		if(0 == frame && UNBOUNDED != repeatsLeft && 0 == --repeatsLeft) {
			stopAnimation();
		}
		invalidate();
	}
}
