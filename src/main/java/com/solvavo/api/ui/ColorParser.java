package com.solvavo.api.ui;

/**
 * Reads the platform's colours: "RRGGBB" or "RRGGBBAA" hex strings (AA the alpha, opaque when
 * absent), with or without a leading '#', or an ARGB number.
 */
public final class ColorParser {
    private ColorParser() {
    }

    public static int parseColor(Object color) {
        if (color instanceof Number) {
            return ((Number) color).intValue();
        }
        String hex = String.valueOf(color).trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (hex.length() != 6 && hex.length() != 8) {
            throw new IllegalArgumentException("Unknown color " + color);
        }
        long value = Long.parseLong(hex, 16);
        return hex.length() == 6 ? (int) (0xFF000000L | value) : (int) ((value >>> 8) | ((value & 0xFF) << 24));
    }
}
