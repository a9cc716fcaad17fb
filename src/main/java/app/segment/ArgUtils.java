package app.segment;

import com.solvavo.api.ui.Form;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;

import java.io.Closeable;
import java.util.ArrayList;

/**
 * Conversions between script values and Java values, quiet closing, and the row-template hooks of
 * the segment.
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

    public static Object toTypeOrDefault(Object value, int type, Object defaultValue) {
        Object converted = convert(value, type);
        return converted == null ? defaultValue : converted;
    }

    /** Java numbers become script numbers (Double). */
    public static Object toLuaValue(int value) {
        return Double.valueOf(value);
    }

    /** A Boolean for a boolean value, else null. */
    public static Object unwrapValue(Object value) {
        return value instanceof Boolean ? value : null;
    }

    /** A Boolean for a boolean value or the strings "true"/"false"; any other value is returned unchanged. */
    public static Object toBoolean(Object value) {
        if (value instanceof String) {
            String s = ((String) value).trim();
            if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
                return Boolean.valueOf(s);
            }
        }
        return value;
    }

    /** Closes quietly; null is ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }

    /** A row copy of a script template belongs to the segment that shows it. */
    public static void prepareTemplate(Form copy, LuaWidget owner) {
        copy.setParent(owner);
    }

    /** Detaches the row copies that the script side cloned from the segment. */
    public static void releaseClones(LuaWidget owner, ArrayList<Form> clones) {
        for (Form clone : clones) {
            if (clone.getParent() == owner) {
                clone.setParent(null);
            }
        }
    }
}
