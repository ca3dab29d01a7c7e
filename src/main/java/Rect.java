/**
 * Axis-aligned integer rectangle whose left and top edges lie inside it and whose right and bottom
 * edges lie outside, as contains shows. A static pool of 16 instances is handed out in stack order
 * by obtain and given back by recycle.
 */
public final class Rect {

    public int left;
    public int top;
    public int right;
    public int bottom;
    private static Rect[] pool = new Rect[16];
    private static int poolIndex;

    static {
        for(int i = 0; i < 16; i++) {
            pool[i] = new Rect();
        }
    }

    public Rect() {
    }

    /**
     * Takes width and height, not right and bottom.
     */
    public Rect(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        right = left + width;
        bottom = top + height;
    }

    /**
     * There is no bounds check: more than 16 live rectangles overflow the array. recycle frees the
     * most recently obtained rectangle, whichever one the caller holds.
     */
    public static final Rect obtain() {
        return pool[poolIndex++];
    }

    public static final void recycle() {
        poolIndex--;
    }

    public final void copyFrom(Rect r) {
        left = r.left;
        top = r.top;
        right = r.right;
        bottom = r.bottom;
    }

    public final void offset(int dx, int dy) {
        left += dx;
        right += dx;
        top += dy;
        bottom += dy;
    }

    public final void setBounds(int newLeft, int newTop, int width, int height) {
        left = newLeft;
        top = newTop;
        right = newLeft + width;
        bottom = newTop + height;
    }

    public final void offsetBy(Vector2 v) {
        offset(v.x, v.y);
    }

    public final void inflate() {
        left -= 3000;
        top -= 3000;
        right += 3000;
        bottom += 3000;
    }

    public final boolean contains(int x, int y) {
        if(x < left) return false;
        if(x >= right) return false;
        if(y < top) return false;
        if(y >= bottom) return false;
        return true;
    }

    /**
     * Rectangles that only share an edge do not intersect.
     */
    public final boolean intersects(Rect r) {
        if(r.right <= left) return false;
        if(r.bottom <= top) return false;
        if(r.left >= right) return false;
        if(r.top >= bottom) return false;
        return true;
    }

    public final void resize(int xUnits, int yUnits) {
        int centreX = centerX();
        int centreY = centerY();
        // Each radius is the size times units / 2048, so 1024 keeps the size, e.g. width 100 with
        // 2048 gives radius 100 and width 200.
        int xRadius = ((right - left) * xUnits) >> 11;
        int yRadius = ((bottom - top) * yUnits) >> 11;
        left = centreX - xRadius;
        top = centreY - yRadius;
        right = centreX + xRadius;
        bottom = centreY + yRadius;
    }

    public final int width() {
        return right - left;
    }

    public final int height() {
        return bottom - top;
    }

    public final int centerX() {
        // Rounds towards left for odd widths.
        return left + (right - left) / 2;
    }

    public final int centerY() {
        return top + (bottom - top) / 2;
    }
}
