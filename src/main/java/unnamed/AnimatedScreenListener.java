package unnamed;

/**
 * Indicates that derived classes want to receive events when the screen is being hidden/shown.
 */
public interface AnimatedScreenListener {
	/**
	 * Both methods take the same visibility flag; an implementer may receive either call with
	 * either value.
	 */
	void onShow(AnimatedScreen screen, final boolean isBecomingVisible);
	void onHide(AnimatedScreen screen, final boolean isBecomingVisible);
}
