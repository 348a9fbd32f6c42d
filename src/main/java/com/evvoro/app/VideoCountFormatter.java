/*
 * Formats a count compactly, treating negatives as 0: values below 1000 print as digits, and
 * larger ones print with one decimal of K or M, dropping a trailing .0.
 */
package com.evvoro.app;

import java.util.Locale;

final class VideoCountFormatter {
    private VideoCountFormatter() {
    }

    public static String compact(final int value) {
        int safeValue = Math.max(0, value);

        // The switch to M happens at 999,950, the first value that would print as 1000.0K; 0.99995
        // rounds to 1.0M and is trimmed to 1M.
        if (safeValue >= 999_950) {
            return trim(String.format(Locale.US, "%.1fM", safeValue / 1_000_000f));
        }

        if (safeValue >= 1_000) {
            return trim(String.format(Locale.US, "%.1fK", safeValue / 1_000f));
        }

        return String.valueOf(safeValue);
    }

    private static String trim(final String value) {
        return value.replace(".0M", "M").replace(".0K", "K");
    }
}
