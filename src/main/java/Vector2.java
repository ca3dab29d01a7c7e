/**
 * Mutable 2D integer vector whose scaling, dot product, division and length work in 10-bit fixed
 * point, where 1024 is 1.0, with long intermediates against overflow. A static pool of 16
 * instances is lent in stack order: obtain, of and copyOf take the next one, and recycle gives
 * back the most recent.
 */
public final class Vector2 {

    public int x;
    public int y;
    private static Vector2[] pool;
    private static int poolIndex;

    public static final Vector2 obtain() {
        // There is no bounds check: a seventeenth live vector overflows the pool, and callers must
        // recycle in reverse order.
        return pool[poolIndex++];
    }

    public static final void recycle() {
        poolIndex--;
    }

    public static final Vector2 of(int x, int y) {
        Vector2 v = obtain();
        v.set(x, y);
        return v;
    }

    public static final Vector2 copyOf(Vector2 source) {
        Vector2 copy = obtain();
        copy.setFrom(source);
        return copy;
    }

    public Vector2() {
    }

    public Vector2(int x, int y) {
        set(x, y);
    }

    public final void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setFrom(Vector2 other) {
        x = other.x;
        y = other.y;
    }

    public final int dot(Vector2 other) {
        // The dot product has the 10-bit scale removed once, e.g. (1024, 0) with (512, 0) gives
        // 512.
        return (int) ((((long) x) * (long) other.x + ((long) y) * (long) other.y) >> 10);
    }

    public final int dotXY(int bx, int by) {
        return (int) ((((long) x) * (long) bx + ((long) y) * (long) by) >> 10);
    }

    public final void add(Vector2 other) {
        x += other.x;
        y += other.y;
    }

    public final void addScaled(Vector2 other, int scaleBy) {
        x += (int) (other.x * ((long) scaleBy) >> 10);
        y += (int) (other.y * ((long) scaleBy) >> 10);
    }

    public final void addXY(int ax, int ay) {
        x += ax;
        y += ay;
    }

    public final void subtract(Vector2 other) {
        x -= other.x;
        y -= other.y;
    }

    public final void subtractXY(int ax, int ay) {
        x -= ax;
        y -= ay;
    }

    public final void scale(int scaleBy) {
        x = (int) ((((long) x) * (long) scaleBy) >> 10);
        y = (int) ((((long) y) * (long) scaleBy) >> 10);
    }

    public final void scaleXY(int scaleByX, int scaleByY) {
        x = (int) ((((long) x) * (long) scaleByX) >> 10);
        y = (int) ((((long) y) * (long) scaleByY) >> 10);
    }

    public final void divide(int divideBy) {
        // Gives a fixed-point quotient, e.g. x = 3 divided by 2 gives 1536; a zero divisor throws.
        x = (int) (((long) x << 10) / (long) divideBy);
        y = (int) (((long) y << 10) / (long) divideBy);
    }

    public final void toFixed() {
        x <<= 10;
        y <<= 10;
    }

    public final void toInt() {
        x >>= 10;
        y >>= 10;
    }

    public final int length() {
        // Shifting the squared sum down by 10 and taking sqrtLong, which returns the root times
        // 32, yields a 10-bit fixed length, e.g. (3072, 4096) gives 5120.
        long lengthSq = (((long) x * (long) x) + ((long) y * (long) y)) >> 10;
        long len = MathUtil.sqrtLong(lengthSq);
        return (int) len;
    }

    public final void clampMax() {
        // Caps each component at 2048 from above only; clampMin caps from below.
        if(2048 < x)
            x = 2048;
        if(2048 < y)
            y = 2048;
    }

    public final void clampMin() {
        if(-2048 > x)
            x = -2048;
        if(-2048 > y)
            y = -2048;
    }

    public final boolean isEqualTo(Vector2 other) {
        if(other == null)
            return false;
        if(x != other.x) {
            return false;
        }
        if(y != other.y)
            return false;
        return true;
    }

    public final void rotate90() {
        // Turns (x, y) into (y, -x), e.g. (1, 0) becomes (0, -1).
        int temp = y;
        y = -x;
        x = temp;
    }

    static {
        pool = new Vector2[16];
        for(int i = 0; i < pool.length; i++) {
            pool[i] = new Vector2();
        }
    }
}
