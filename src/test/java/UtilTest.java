/*
 * Checks the fixed-point maths, geometry, pooling, ring-buffer, colour, path-smoothing and
 * movement helpers by calling them with set inputs and asserting exact results. Tests that use
 * square roots, path smoothing or mover steering call MathUtil.loadTables first, so none depends
 * on another having run. The random test seeds the generator for repeatable values, and the pooled
 * Vector2 is recycled before its test ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules of the maths and utility classes that the game's code rests on.
 */
public class UtilTest {

    @Test
    public void rectsThatTouchDoNotIntersectInEitherOrder() {
        // Edges are half-open: a rect touching at x or y 10 does not overlap, and contains accepts
        // 9 but not 10.
        Rect a = new Rect(0, 0, 10, 10);
        assertFalse(a.intersects(new Rect(10, 0, 10, 10)));
        assertFalse(new Rect(10, 0, 10, 10).intersects(a));
        assertFalse(a.intersects(new Rect(0, 10, 10, 10)));
        assertFalse(new Rect(0, 10, 10, 10).intersects(a));
        assertTrue(a.intersects(new Rect(9, 9, 10, 10)));
        assertTrue(new Rect(9, 9, 10, 10).intersects(a));
        assertTrue(a.contains(9, 0));
        assertFalse(a.contains(10, 0));
        // The 10-wide rect doubles to 20 about its centre 5, giving -5 to 15.
        a.resize(2048, 1024);
        assertEquals(-5, a.left);
        assertEquals(15, a.right);
        // The centre of 0 to 5 truncates 2.5 to 2.
        assertEquals(2, new Rect(0, 0, 5, 5).centerX());
    }

    @Test
    public void fixedPointMathsRoundsAndRandomsAsDocumented() {
        MathUtil.loadTables();
        // Results are 10-bit fixed point, so 3 / 2 = 1.5 comes back as 1536.
        assertEquals(1536, MathUtil.fixedDivide(3, 2));
        // The root is rounded to a whole number and shifted left 5: sqrt(1000) ≈ 31.6 gives 32 <<
        // 5, sqrt(15) ≈ 3.87 gives 4 << 5, and sqrt(12) ≈ 3.46 gives 3 << 5.
        assertEquals(1024, MathUtil.sqrt(1000));
        assertEquals(4 << 5, MathUtil.sqrt(15));
        assertEquals(3 << 5, MathUtil.sqrt(12));
        assertEquals((1L << 20) << 5, MathUtil.sqrtLong(1L << 40));
        // With seed 0 the first two values are 16807 and 16807 squared.
        MathUtil.setSeed(0);
        assertEquals(16807, MathUtil.nextRandom(Integer.MAX_VALUE));
        assertEquals(282475249, MathUtil.nextRandom(Integer.MAX_VALUE));
        assertEquals(7, MathUtil.nextInRange(7, 3));
        assertEquals(0, MathUtil.warpAngle(0, 1));
        assertEquals(1024, MathUtil.warpAngle(1024, 2));
        assertEquals(0, MathUtil.warpAngle(0, 3));
        assertEquals(1024, MathUtil.warpAngle(1024, 3));
        assertEquals(1024, MathUtil.warpAngle(2000, 0));
        // 125430 milliseconds is 2 minutes, 5 seconds and 43 hundredths.
        assertEquals(2, MathUtil.minutes(125430));
        assertEquals(5, MathUtil.seconds(125430));
        assertEquals(43, MathUtil.centiseconds(125430));
        assertEquals(3, MathUtil.clamp(9, 1, 3));
        // The bound is inclusive: 8 is 3 from 5 and passes, 9 is 4 away and fails.
        assertTrue(MathUtil.isWithin(5, 8, 3));
        assertFalse(MathUtil.isWithin(5, 9, 3));
    }

    @Test
    public void vectorsWorkInTenBitFixedPoint() {
        // In units of 1024 this is (3, 4), so its length is 5 and its dot product with (1, 1) is
        // 7.
        Vector2 v = new Vector2(3072, 4096);
        assertEquals(5120, v.length());
        assertEquals(7168, v.dotXY(1024, 1024));
        // Rotating maps (x, y) to (y, -x).
        v.rotate90();
        assertEquals(4096, v.x);
        assertEquals(-3072, v.y);
        // Dividing by 2048, which is 2.0, halves both parts.
        v.divide(2048);
        assertEquals(2048, v.x);
        v.clampMax();
        v.clampMin();
        assertEquals(2048, v.x);
        assertEquals(-1536, v.y);
        // The pool hands the same object back after recycle, with its old fields still set. The
        // second recycle clears the pool for later users.
        Vector2 pooled = Vector2.of(1, 2);
        Vector2.recycle();
        assertSame(pooled, Vector2.obtain());
        assertEquals(2, pooled.y);
        Vector2.recycle();
        // Converting floors: -0.5 becomes -1 and 0.5 becomes 0.
        v.set(-512, 512);
        v.toInt();
        assertEquals(-1, v.x);
        assertEquals(0, v.y);
    }

    @Test
    public void ringBuffersDropOrShiftAndRemoveInOrderOrBySwapping() {
        // With capacity 3 and four pushes, the SRC_BACK buffer keeps 1, 2, 3, while mode 1 drops
        // the oldest and holds 2, 3, 4.
        RingBuffer plain = new RingBuffer(RingBuffer.SRC_BACK, 3);
        RingBuffer ring = new RingBuffer(1, 3);
        for (int i = 1; i <= 4; i++) {
            plain.push(i);
            ring.push(i);
        }
        assertEquals(3, plain.getInt(2));
        assertEquals(4, ring.getInt(2));
        assertEquals(2, ring.getInt(0));
        // Plain removal shifts later entries down in order.
        plain.removeAt(0);
        assertEquals(2, plain.getInt(0));
        assertEquals(3, plain.getInt(1));
        // SRC_RANDOM removal moves the last entry into the hole, so 1, 2, 3 becomes 3, 2.
        RingBuffer random = new RingBuffer(RingBuffer.SRC_RANDOM, 3);
        random.push(1);
        random.push(2);
        random.push(3);
        random.removeAt(0);
        assertEquals(3, random.getInt(0));
        assertEquals(2, random.getSize());

        // A third nextObject on capacity 2 reuses the oldest mover. A removed slot's object moves
        // behind the live ones rather than being lost.
        RingBuffer movers = new RingBuffer(RingBuffer.TYPE_MOVER | 1, 2);
        Mover first = (Mover) movers.nextObject();
        Mover second = (Mover) movers.nextObject();
        assertSame(first, movers.nextObject());
        assertSame(second, movers.getMover(0));
        movers.removeAt(0);
        assertSame(first, movers.getMover(0));
        assertSame(second, movers.getMover(1));
        // Swap removal puts c in slot 0 and keeps a in slot 2 for reuse.
        RingBuffer points = new RingBuffer(RingBuffer.TYPE_POINT | RingBuffer.SRC_RANDOM, 3);
        Vector2 a = (Vector2) points.nextObject();
        points.nextObject();
        Vector2 c = (Vector2) points.nextObject();
        points.removeAt(0);
        assertSame(c, points.getPoint(0));
        assertSame(a, points.getPoint(2));
        // A zero-capacity buffer has no objects to give.
        assertNull(new RingBuffer(RingBuffer.TYPE_RECT, 0).nextObject());
    }

    @Test
    public void coloursConvertBetweenHsvAndRgb() {
        ColorConverter colours = new ColorConverter();
        // Colours come back with alpha 0xFF: hue 90 is half red, full green, and hue 360 wraps to
        // red. A value of 50% gives 127, and an out-of-range hue gives black.
        assertEquals(0xFF80FF00, colours.hsvToRgb(90, 100, 100));
        assertEquals(0xFFFF0000, colours.hsvToRgb(360, 100, 100));
        assertEquals(0xFF7F7F7F, colours.hsvToRgb(0, 0, 50));
        assertEquals(0xFF000000, colours.hsvToRgb(666, 100, 100));
        // The result packs hue << 16, saturation << 8 and value, the last two as percentages.
        assertEquals(120 << 16 | 100 << 8 | 100, colours.rgbToHsv(0, 255, 0));
        // blue wins a tie for the maximum
        assertEquals(180 << 16 | 100 << 8 | 100, colours.rgbToHsv(0, 255, 255));
        // Grey has hue and saturation 0; 128 of 255 rounds to value 50.
        assertEquals(50, colours.rgbToHsv(128, 128, 128));
        // The alpha byte is ignored, and pure blue gives hue 240.
        assertEquals(240 << 16 | 100 << 8 | 100, colours.packedRgbToHsv(0x7F0000FF));
    }

    @Test
    public void smoothedPathsHitTheirPointsOnTheirFrames() {
        MathUtil.loadTables();
        // Each point is x, y, frame; the output holds an x, y pair per frame, so 21 frames fill 42
        // ints.
        int[] points = { 0, 0, 0, 10240, 2048, 10, 20480, 0, 20 };
        int[] smoothed = new int[42];
        assertEquals(10, new CurveSmoother().interpolate(points, 3, smoothed));
        assertEquals(0, smoothed[0]);
        assertEquals(10240, smoothed[20]);
        assertEquals(2048, smoothed[21]);
        for (int frame = 1; frame <= 10; frame++) {
            assertTrue(smoothed[2 * frame] > smoothed[2 * frame - 2]);
        }
    }

    @Test
    public void moversPickSixteenDirectionsAndSteerTowardATarget() {
        MathUtil.loadTables();
        Mover mover = new Mover();
        // Each row is a step offset and the expected direction of 16: up is 0, right 4, down 8,
        // left 12.
        int[][] steps = { { 0, -10, 0 }, { 10, -10, 2 }, { 10, 0, 4 }, { 2, 10, 7 }, { 0, 10, 8 }, { -10, 0, 12 }, { -10, -1, 12 } };
        for (int i = 0; i < steps.length; i++) {
            mover.updateDirection(mover.x + steps[i][0], mover.y + steps[i][1]);
            assertEquals(steps[i][2], mover.direction);
        }
        // A zero offset leaves the direction as it was.
        mover.updateDirection(mover.x, mover.y);
        assertEquals(12, mover.direction);

        mover.x = 0;
        mover.y = 0;
        mover.direction = 4;
        // Direction 4 maps to angle 0 and resets the state to startState.
        mover.initAngle();
        assertEquals(0, mover.angle);
        assertEquals(Mover.startState, mover.lastState);
        // One call turns the angle by 17 rather than facing the target, and moves x by 436.
        mover.steerToward(0, 10000);
        assertEquals(17, mover.angle);
        assertEquals(436, mover.x);
        mover.steerToward(mover.x, -10000);
        assertEquals(0, mover.angle);
    }
}
