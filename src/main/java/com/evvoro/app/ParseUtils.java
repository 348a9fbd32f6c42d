package com.evvoro.app;

/**
 * Small numeric parsing helpers.
 */
final class ParseUtils {
    private ParseUtils() {}

    /** Parses a decimal double, returning defaultValue for null, blank, or malformed input. */
    public static double toDouble(String value, double defaultValue) {
        if (value == null) return defaultValue;
        String trimmed = value.trim();
        if (trimmed.isEmpty()) return defaultValue;
        try {
            // Also accepts forms such as "NaN", "Infinity" and "1e3"; out-of-range values become
            // infinity rather than defaultValue.
            return Double.parseDouble(trimmed);
        } catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }

    /** Parses a decimal float, returning defaultValue for null, blank, or malformed input. */
    public static float toFloat(String value, float defaultValue) {
        if (value == null) return defaultValue;
        String trimmed = value.trim();
        if (trimmed.isEmpty()) return defaultValue;
        try {
            return Float.parseFloat(trimmed);
        } catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }

    /** Parses a decimal integer, returning defaultValue for null, blank, or malformed input. */
    public static int toInt(String value, int defaultValue) {
        if (value == null) return defaultValue;
        String trimmed = value.trim();
        if (trimmed.isEmpty()) return defaultValue;
        try {
            // Decimal points and values outside the int range throw and give defaultValue; a
            // leading '+' is accepted.
            return Integer.parseInt(trimmed);
        } catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }
}
