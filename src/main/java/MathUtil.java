/**
 * Integer math helpers: 10-bit fixed-point division and roots, a table-based sine with 1024 steps
 * per turn, splitting of millisecond times and a seeded random generator. loadTables fills the
 * static sine table from AssetCache and must run before sin, cos or warpAngle. The random state is
 * a single static seed shared by all callers.
 */
public final class MathUtil {

    private static short[] sineTable;
    private static long seed;

    public static final int fixedDivide(int a, int b) {
        // Returns a / b with 10 fractional bits, widened to long, e.g. 3 / 2 gives 1536.
        return (int) ((((long) a) << 10) / b);
    }

    // Integer square root, result shifted left by 5
    public static final int sqrt(int x) {
        if(x >= 993 && x < 1057)
            return 1 << 10;
        int temp = 0;
        int mask = 1 << 30;
        int part = x;
        do {
            int trial = temp + mask;
            temp >>= 1;
            if(trial <= part) {
                part -= trial;
                temp += mask;
            }
        } while((mask >>= 2) != 0);
        // Adding one when the remainder exceeds the root rounds to nearest, e.g. 3 gives 2.
        if(temp < part)
            temp++;
        // The root times 32 equals the root of x * 1024, so a 10-bit fixed input gives a 10-bit
        // fixed root.
        temp <<= 5;
        return temp;
    }

    public static final long sqrtLong(long x) {
        if(x < 2147483647L)
            return sqrt((int) x);
        long val = 0L;
        long mask = 0x4000000000000000L;
        long part = x;
        do {
            long trial = val + mask;
            val >>= 1;
            if(trial <= part) {
                part -= trial;
                val += mask;
            }
        } while((mask >>= 2) != 0L);
        if(val < part)
            val++;
        val <<= 5;
        return val;
    }

    public static void loadTables() {
        AssetCache.load("math", AssetCache.ARCHIVE_MATH);
        byte[] raw = AssetCache.readBytes(0);
        AssetCache.finish();
        sineTable = new short[raw.length];
        for(int i = 0; i < raw.length; i += 2) {
            sineTable[i >> 1] = (short) (((raw[i + 1] & 0xFF) << 8)
                                         + (raw[i] & 0xFF));
        }
    }

    public static final int sin(int angle) {
        // Wraps the angle to one turn of 1024. The table covers a quarter wave and is mirrored and
        // negated for the rest, e.g. 600 reads -sineTable[88].
        angle &= 0x3FF;
        if(angle <= 256)
            return sineTable[angle];
        if(angle <= 512)
            return sineTable[512 - angle];
        if(angle <= 768)
            return -sineTable[angle - 512];
        else
            return -sineTable[1024 - angle];
    }

    public static final int cos(int angle) {
        return sin(angle + 256);
    }

    public static final int clamp(int val, int min, int max) {
        if(val < min)
            return min;
        if(val > max)
            return max;
        else
            return val;
    }

    public static final boolean isWithin(int a, int b, int distance) {
        if(Math.abs(a - b) <= distance)
            return true;
        else
            return false;
    }

    public static final int minutes(int time) {
        // time is in milliseconds, e.g. 125430 gives 2 minutes, 5 seconds and 43 centiseconds.
        return time / 60000;
    }

    public static final int seconds(int time) {
        return time % 60000 / 1000;
    }

    public static final int centiseconds(int time) {
        return time % 1000 / 10;
    }

    public static final void setSeed(long seed) {
        // A zero seed would stay zero under the multiplier.
        if(seed == 0L)
            seed = 1L;
        MathUtil.seed = seed;
    }

    public static final int nextRandom(int mod) {
        // Computes seed * 16807 mod 2^31 - 1 by splitting the seed into its low 16 bits and its
        // high bits; the method returns 0..mod - 1 for a positive mod.
        long mul = 16807L * (seed & 0xFFFFL);
        long mul1 = 16807L * (seed >> 16);
        mul += ((mul1 & 0x7FFFL) << 16) + (mul1 >> 15);
        if(mul > 0x7fffffffL) {
            mul -= 0x7fffffffL;
        }
        seed = mul;
        return (int) mul % mod;
    }

    public static final int nextInRange(int min, int max) {
        if(max <= min) {
            max = min + 1;
        }
        return min + nextRandom(max - min);
    }

    public static final int warpAngle(int angle, int warpType) {
        // Types other than 1 to 3 pass the angle through unchanged, and every result is clamped to
        // 0..1024.
        switch(warpType) {
        case 1:
            angle = 1024 - cos(angle >> 2);
            break;

        case 2:
            angle = cos(256 - (angle >> 2));
            break;

        case 3:
            angle = 512 + (cos(512 + (angle >> 1)) >> 1);
            break;
        }
        return clamp(angle, 0, 1024);
    }

    static {
        seed = 6077L;
    }
}
