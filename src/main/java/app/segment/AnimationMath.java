package app.segment;

import android.content.res.Resources;

/**
 * Sizes as unit-tagged longs: the unit tag (0x10000000 dp, 0x20000000 percent, 0x30000000 px) in
 * the high word and the value's float bits in the low word; the NaN bit pattern is unset.
 */
public final class AnimationMath {
    public static final long UNSET = 9221120237041090560L;
    public static final long UNIT_DP = 0x10000000L;
    public static final long UNIT_PERCENT = 0x20000000L;
    public static final long UNIT_PX = 0x30000000L;
    public static final long DEFAULT = UNIT_DP;

    private AnimationMath() {
    }

    /** "50dp", "100%", "12px" or a number (in dp); anything else is unset. */
    public static long parseSize(Object value) {
        long unit = UNIT_DP;
        float number;
        if (value instanceof Number) {
            number = ((Number) value).floatValue();
        } else if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.endsWith("%")) {
                unit = UNIT_PERCENT;
                s = s.substring(0, s.length() - 1);
            } else if (s.endsWith("dp")) {
                s = s.substring(0, s.length() - 2);
            } else if (s.endsWith("px")) {
                unit = UNIT_PX;
                s = s.substring(0, s.length() - 2);
            }
            try {
                number = Float.parseFloat(s.trim());
            } catch (NumberFormatException e) {
                return UNSET;
            }
        } else {
            return UNSET;
        }
        return (unit << 32) | (Float.floatToIntBits(number) & 0xffffffffL);
    }

    /** Pixels of a size against a reference size; a size without a unit takes defaultUnit; unset is 0. */
    public static float computeSize(long size, long defaultUnit, int reference) {
        if (size == UNSET) {
            return 0;
        }
        long unit = size >>> 32;
        float number = Float.intBitsToFloat((int) size);
        if (unit == 0) {
            unit = defaultUnit;
            number = size;
        }
        if (unit == UNIT_PERCENT) {
            return number * reference / 100f;
        }
        if (unit == UNIT_DP) {
            return number * Resources.getSystem().getDisplayMetrics().density;
        }
        return number;
    }

    public static float computeSpec(long size, long defaultUnit, int reference) {
        return computeSize(size, defaultUnit, reference);
    }
}
