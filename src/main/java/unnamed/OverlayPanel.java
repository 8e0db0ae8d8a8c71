package unnamed;

/**
 * Marks the root child that covers the screen (the busy overlay): the root paints it over the
 * other children and gives it input before them, after the on-screen keypad.
 */
public interface OverlayPanel {
}
