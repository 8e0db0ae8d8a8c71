package unnamed;

/**
 * One pointer gesture: where it was pressed, where it is now, how far it moved in the last frame,
 * how fast it moved (the fling speed after release) and how long it has lasted. GameInputCanvas
 * updates it once a frame and hands a copy to the frame through getDragSnapshot.
 */
public final class DragTracker {
	/** A move past this many pixels from the press point makes the gesture a drag. */
	private static final int TAP_SLOP = 6;

	/** Press point. */
	public int startX;
	public int startY;
	/** Pointer position at the last update. */
	public int lastX;
	public int lastY;
	/** Movement during the last update. */
	public int deltaX;
	public int deltaY;
	/** Pixels per frame, smoothed over the last frames; after release this is the fling speed. */
	public int velocityX;
	public int velocityY;
	/** Milliseconds since the press. */
	public long elapsed;
	/** True while the pointer is held down. */
	public boolean started;
	/** True once the pointer has left the press point by more than TAP_SLOP. */
	public boolean dragging;

	public DragTracker() {
	}

	public DragTracker(int x, int y) {
		startX = lastX = x;
		startY = lastY = y;
		started = true;
	}

	public final void update(int x, int y, int timeMs) {
		deltaX = x - lastX;
		deltaY = y - lastY;
		velocityX = (velocityX + deltaX) / 2;
		velocityY = (velocityY + deltaY) / 2;
		lastX = x;
		lastY = y;
		elapsed += timeMs;
		if (Math.abs(x - startX) > TAP_SLOP || Math.abs(y - startY) > TAP_SLOP) {
			dragging = true;
		}
	}

	/** A released gesture that never became a drag. */
	public final boolean isTap() {
		return !started && !dragging;
	}

	public final void copyTo(DragTracker other) {
		other.startX = startX;
		other.startY = startY;
		other.lastX = lastX;
		other.lastY = lastY;
		other.deltaX = deltaX;
		other.deltaY = deltaY;
		other.velocityX = velocityX;
		other.velocityY = velocityY;
		other.elapsed = elapsed;
		other.started = started;
		other.dragging = dragging;
	}
}
