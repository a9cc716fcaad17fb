package app.segment;

/**
 * Checks and applies the value types of widget properties: transforms and colours.
 */
public final class ValueTypes {
    private ValueTypes() {
    }

    /** A colour is 6 (RRGGBB) or 8 (RRGGBBAA) hex digits, with or without a leading '#'. */
    public static boolean isValid(String color) {
        String hex = color.startsWith("#") ? color.substring(1) : color;
        return (hex.length() == 6 || hex.length() == 8) && hex.matches("[0-9a-fA-F]+");
    }
}
