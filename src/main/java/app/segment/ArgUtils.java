package app.segment;

import com.solvavo.vm.LuaNil;

import java.io.Closeable;

/**
 * Conversions between script values and Java values, and quiet closing.
 */
public final class ArgUtils {
    /** Script value type: number. */
    public static final int TYPE_NUMBER = 1;
    /** Script value type: string. */
    public static final int TYPE_STRING = 2;

    private ArgUtils() {
    }

    /**
     * Converts a script value to type 1 (Double) or 2 (String). Returns null for nil and for a
     * value that does not convert.
     */
    public static Object convert(Object value, int type) {
        if (value == null || value == LuaNil.nil) {
            return null;
        }
        if (type == TYPE_NUMBER) {
            if (value instanceof Number) {
                return Double.valueOf(((Number) value).doubleValue());
            }
            if (value instanceof String) {
                try {
                    return Double.valueOf(((String) value).trim());
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return null;
        }
        if (type == TYPE_STRING) {
            return value instanceof String ? value : null;
        }
        return null;
    }

    public static Object unwrapTyped(Object value, int type) {
        return convert(value, type);
    }

    /** A Boolean for a boolean value, else null. */
    public static Object unwrapValue(Object value) {
        return value instanceof Boolean ? value : null;
    }

    /** Closes quietly; null is ignored. */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }
}
