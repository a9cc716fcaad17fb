package app.segment;

/**
 * Default sizes of widgets by key (e.g. "SegUIWidth"), as AnimationMath sizes; unknown keys are unset.
 */
public final class ValueResolver {
    private ValueResolver() {
    }

    public static long getValue(String key) {
        return AnimationMath.UNSET;
    }

    public static long getLong(String key) {
        return getValue(key);
    }
}
