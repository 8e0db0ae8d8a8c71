/*
 * Mutable integer x and y pair; the two-argument constructor sets both through setPosition.
 */
package unnamed;

public final class Point {
    public int x;
    public int y;
    public Point() {}

    public Point(int x, int y) {
        setPosition(x,y);
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
