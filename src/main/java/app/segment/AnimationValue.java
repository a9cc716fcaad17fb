package app.segment;

/**
 * One property's value in a keyframe: a number with its unit (an AnimationMath unit tag, 0 for the
 * dimension mode), or an object value (colour, gradient, anchor point, transform).
 */
public class AnimationValue {
    public static final long UNIT_PX = AnimationMath.PX;
    public int propertyName;
    public float value = Float.NaN;
    public long unit;
    public Object objectValue;
    public Object interpolator;

    /** A numeric value: a number, or a size such as "50dp" or "10%"; anything else is kept as the object value. */
    public AnimationValue(int propertyName, Object value, Object interpolator) {
        this(propertyName, value, interpolator, true);
    }

    public AnimationValue(int propertyName, Object value, Object interpolator, boolean numeric) {
        this.propertyName = propertyName;
        this.interpolator = interpolator;
        long size = numeric ? AnimationMath.parseSize(value) : AnimationMath.UNSET;
        if (size != AnimationMath.UNSET) {
            this.value = (float) AnimationMath.valueOf(size);
            this.unit = AnimationMath.getUnitType(size);
        } else if (!numeric || !(value instanceof Number)) {
            this.objectValue = value;
        }
    }
}
