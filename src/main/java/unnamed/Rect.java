/*
 * Mutable integer rectangle whose right and bottom edges are inclusive (x + width - 1), with
 * helpers for containment, overlap, centring and growing or shrinking in place.
 */
package unnamed;

public final class Rect {
     public Rect() {
    }

    public Rect(final int x, final int y, final int width, final int height) {
        setBounds(x, y, width, height);
    }

    public Rect(final Rect rect) {
        this(rect.x, rect.y, rect.width, rect.height);
    }

    public final boolean contains(final Rect rect) {
        if (this.x <= rect.x && this.y <= rect.y && rect.x + rect.width - 1 <= this.getRight() && rect.y + rect.height - 1 <= this.getBottom()) {
            return true;
        }
        return false;
    }

    public final void expandBorder(int w, int h) {
        // inset(-8, -24) moves x left by 8 and y up by 24, so width grows by 16 and height by 48.
        inset(-8, -24);
    }

    public final int getBottom() {
        return y + height - 1;
    }

    /**
     * Halving rounds down: x 10 with width 5 gives a centre x of 12.
     */
    public final void getCenter(final Point point) {
        point.x = x + (width >> 1);
        point.y = y + (height >> 1);
    }

    public final int getRight() {
        return x + width - 1;
    }

    /**
     * With this at (0,0,10,10) and other at (5,5,10,10), the edges give left 5, top 5, right
     * min(9,14)=9 and bottom 9, so result becomes (5,5,5,5).
     */
    public final boolean intersect(final Rect other, final Rect result) {
        final int ox = other.x;
        final int oy = other.y;
        final int ow = other.width;
        final int oh = other.height;
        // the overlap is written to result when one is given
        final Rect target = result;
        boolean ret = false;
        int leftX = this.x > ox ? this.x : ox;
        int topY = this.y > oy ? this.y : oy;
        int rightX = this.getRight();
        int bottomY = this.getBottom();
        final int x2 = ox + ow - 1;
        final int y2 = oy + oh - 1;
        rightX = (rightX < x2 ? rightX : x2);
        bottomY = (bottomY < y2 ? bottomY : y2);
        // The strict comparison means an overlap only one pixel wide or tall returns false.
        if (leftX < rightX && topY < bottomY) {
            ret = true;
        }
        // result is left untouched when there is no overlap or when it is null.
        if (ret && null != target) {
            target.x = leftX;
            target.y = topY;
            target.width = rightX - leftX + 1;
            target.height = bottomY - topY + 1;
        }
        return ret;
    }

    public final Rect setBounds(final int x, final int y, final int width, final int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        return this;
    }

    public final void setFrom(final Rect other) {
        // Copying a rect onto itself is skipped.
        if (this != other) {
            setBounds(other.x, other.y, other.width, other.height);
        }
    }

    public final void setBottom(final int bottom) {
        // Keeps the height and moves y so the inclusive bottom edge lands on bottom: height 10 and
        // bottom 19 give y 10.
        this.y = bottom - this.height + 1;
    }

    public final void setCenter(final int x, final int y) {
        this.x = x - (width >> 1);
        this.y = y - (height >> 1);
    }

    /**
     * Positive values shrink from both sides: inset(2, 3) takes 4 off width and 6 off height.
     */
    public final void inset(final int x, final int y) {
        this.x += x;
        this.y += y;
        this.width -= x << 1;
        this.height -= y << 1;
    }

    public final boolean equalsRect(final Rect rect) {
        if (this.x == rect.x && this.y == rect.y && this.width == rect.width && this.height == rect.height) {
            return true;
        }
        return false;
    }

    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * SoftKey.handlePointer shifts its vertical hit range up by this amount.
     */
    public int spare;
}
