/*
 * A layout item that never takes focus; setSize and tick give it the offered width and the height
 * held in size, which is 5.
 */
package unnamed;

public final class GaugeItem extends UiComponent {
    private int size = 5;

    public GaugeItem(int height) {
    }

    protected final void tick(int width) {
        this.bounds.width = width;
        this.bounds.height = this.size;
    }

    protected final boolean acceptsFocus() {
        return false;
    }

    public final void setSize(int width, int height) {
        this.tick(width);
    }
}
