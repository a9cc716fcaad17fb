package app.segment;

import android.content.res.Resources;

/**
 * Unit-tagged sizes. A size is the bit pattern of its double value with the low 30 bits replaced by
 * the unit tag: DP (0x10000000), PERCENT (0x20000000) or PX (0x30000000). A tag of 0 means the
 * value takes the unit of the dimension mode it is resolved with. UNSET (the bits of NaN) marks a
 * value that is not set and -2 asks for the wrapped size.
 */
public final class AnimationMath {
    public static final long UNSET = 9221120237041090560L;
    public static final long DP = 0x10000000L;
    public static final long PERCENT = 0x20000000L;
    public static final long PX = 0x30000000L;
    private static final long UNIT_MASK = 0x30000000L;
    private static final long LOW_BITS = 0x3FFFFFFFL;
    /** The dimension mode of a layout that sets none. */
    public static final long DEFAULT = DP;

    private AnimationMath() {
    }

    public static long make(double value, long unit) {
        return (Double.doubleToLongBits(value) & ~LOW_BITS) | (unit & UNIT_MASK);
    }

    public static double valueOf(long size) {
        return Double.longBitsToDouble(size & ~LOW_BITS);
    }

    public static long getUnitType(long size) {
        return size & UNIT_MASK;
    }

    /** "50dp", "100%", "12px", a number (unit of the dimension mode) or nil (UNSET). */
    public static long parseSize(Object size) {
        if (size instanceof Number) {
            return make(((Number) size).doubleValue(), 0L);
        }
        if (!(size instanceof String)) {
            return UNSET;
        }
        String text = ((String) size).trim();
        long unit = 0L;
        if (text.endsWith("%")) {
            unit = PERCENT;
            text = text.substring(0, text.length() - 1);
        } else if (text.endsWith("dp") || text.endsWith("px")) {
            unit = text.endsWith("dp") ? DP : PX;
            text = text.substring(0, text.length() - 2);
        }
        try {
            return make(Double.parseDouble(text.trim()), unit);
        } catch (NumberFormatException e) {
            return UNSET;
        }
    }

    /**
     * Pixels of a size: a percent of the reference size, dp times the display density, or px. An
     * untagged size takes the unit of mode. UNSET and -2 give NaN.
     */
    public static double toPixels(long size, long mode, int reference) {
        if (size == UNSET || size == -2L) {
            return Double.NaN;
        }
        long unit = getUnitType(size);
        if (unit == 0L) {
            unit = getUnitType(mode);
        }
        double value = valueOf(size);
        if (unit == PERCENT) {
            return value * reference / 100.0;
        }
        if (unit == PX) {
            return value;
        }
        return value * Resources.getSystem().getDisplayMetrics().density;
    }
}
