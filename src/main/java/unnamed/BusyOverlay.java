/*
 * Singleton activity overlay that covers the main area with a centred animated icon while work
 * runs. show attaches it to the UI root and hide detaches it; setSize re-runs the layout through
 * tick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BusyOverlay extends UiComponent implements OverlayPanel {
	private static BusyOverlay instance;
	private static UiComponent content;

	/**
	 * Returns true only when this call created the overlay; a second show while it is visible does
	 * nothing.
	 */
	public static synchronized boolean show() {
		boolean modified = false;
		
		if (null == instance) {
			modified = true;
			
			instance = new BusyOverlay(); }
		
		return modified;
	}

	/**
	 * Returns false when no overlay was showing.
	 */
	public static synchronized boolean hide() {
		boolean result = true;

		if (null == instance) {
			result = false; }
		else {
			instance.detach();
			instance = null; }

		return result;
	}

	private BusyOverlay() {
		UiComponent.getRoot().append(this);

		TileSheet tiles = WidgetRenderer.getActivityIcon();
		content = new AnimatedIcon(100, AnimatedIcon.UNBOUNDED, tiles, null);
		
		tick(WidgetRenderer.copyMainBounds().width);
		
		append(content); }

	@Override
	protected final void tick(int delta) {
		Rect bounds = WidgetRenderer.copyMainBounds();
		this.bounds.setFrom(bounds);

		content.tick(delta);
		
		TileSheet tiles = WidgetRenderer.getActivityIcon();
		// Centres the icon vertically: with a main area 300 high and tiles 40 high, y is bounds.y
		// + 130. The subtraction happens before the shift.
		content.bounds.y = bounds.y + (bounds.height - tiles.tileHeight >> 1); }

	@Override
	public final boolean handleEvent(GameInputCanvas state, int event) {
		// Returns true even when the base class does not handle the event, so input never passes
		// through to the screen beneath.
		boolean back = super.handleEvent(state, event);

		if (!back) {
			back = true; }
		
		return back;
	}

	@Override
	public final void paint(Graphics g) {
		WidgetRenderer.drawOverlay(g);
		
		super.paint(g); }

	@Override
	public final void setSize(int width, int height) {
		if (null != instance) {
			instance.tick(width); }
	}

	@Override
	protected final boolean isInteractive() {
		return true; }
}
