package unnamed;

/**
 * Marker type of the animation sources (Tween and the animated components) that a
 * ChangeListener is told about.
 */
public interface AnimationListener {
}
