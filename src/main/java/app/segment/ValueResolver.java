package app.segment;

/**
 * Default sizes of the platform's containers, as unit-tagged sizes (AnimationMath): widths fill the
 * parent, heights start at 50dp.
 */
public final class ValueResolver {
    private ValueResolver() {
    }

    public static long getLong(String key) {
        if (key != null && key.endsWith("Width")) {
            return AnimationMath.parseSize("100%");
        }
        return AnimationMath.parseSize("50dp");
    }
}
