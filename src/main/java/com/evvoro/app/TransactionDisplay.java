/*
 * Formats raw transaction fields for display: amounts, times and status labels. Each method first
 * passes its input through clean, which maps null or the text "null" to an empty string, so server
 * values can be passed in unchecked.
 */
package com.evvoro.app;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Locale;

final class TransactionDisplay {

    private TransactionDisplay() {
    }

    public static String amount(String value) {
        String cleaned = clean(value);
        if (cleaned.isEmpty()) {
            return "\u2014";
        }

        try {
            BigDecimal amount = new BigDecimal(cleaned);
            // Zero is rebuilt with scale 0 so "0.00" shows as "0". Other amounts drop trailing
            // zeros, so "12.500" becomes "12.5", and toPlainString keeps "100" from showing as
            // "1E+2".
            BigDecimal normalized = amount.signum() == 0
                    ? new BigDecimal(BigInteger.ZERO, 0)
                    : amount.stripTrailingZeros();
            return normalized.toPlainString();
        } catch (NumberFormatException ignored) {
            // Non-numeric text is shown as given.
            return cleaned;
        }
    }

    public static String compactTime(String value) {
        String cleaned = clean(value);
        String[] parts = cleaned.split(":");
        // "14:05:33" gives "14:05"; a value with no colon, including an empty one, comes back
        // unchanged.
        if (parts.length < 2) {
            return cleaned;
        }
        return parts[0] + ":" + parts[1];
    }

    public static boolean isCompletedStatus(String status) {
        return "Completed".equals(status(status));
    }

    public static boolean isWithdrawal(String entryType) {
        String value = clean(entryType).toLowerCase(Locale.ROOT);
        return value.contains("withdraw");
    }

    public static String status(String value) {
        String cleaned = clean(value);
        if (cleaned.isEmpty()) {
            return "";
        }

        String normalized = cleaned.toLowerCase(Locale.ROOT);
        // The lookbehind rejects negated words, so "incomplete" and "unsuccessful" are not
        // Completed. Checks run in order, so "cancel request" matches "request" and becomes
        // Pending before the failure check is reached.
        if (normalized.matches("(?s).*(?<!un|in|dis)(success|complete|approved).*")
                || normalized.equals("done")
                || normalized.equals("paid")) {
            return "Completed";
        }
        if (normalized.contains("pending")
                || normalized.contains("process")
                || normalized.contains("request")) {
            return "Pending";
        }
        if (normalized.contains("fail")
                || normalized.contains("reject")
                || normalized.contains("cancel")) {
            return "Failed";
        }
        if (normalized.equals("unknown")) {
            return "Status unavailable";
        }

        // Unmatched text keeps its own case except for the first letter: "on hold" becomes "On
        // hold".
        return Character.toUpperCase(cleaned.charAt(0)) + cleaned.substring(1);
    }

    private static String clean(String value) {
        if (value == null) {
            return "";
        }
        String cleaned = value.trim();
        return "null".equalsIgnoreCase(cleaned) ? "" : cleaned;
    }
}
