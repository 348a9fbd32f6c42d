/*
 * Picks the label shown for a gift. It uses the backend name when it is real; otherwise it gives a
 * fixed label for a few known codes or a title-cased form of the code.
 */
package com.evvoro.app;

import java.util.Locale;

final class GiftDisplayName {

    private GiftDisplayName() {
    }

    /**
     * Null and the literal text null, in any case, both become the empty string; other values are
     * trimmed.
     */
    private static String clean(String value) {
        if (value == null) return "";
        String trimmed = value.trim();
        return "null".equalsIgnoreCase(trimmed) ? "" : trimmed;
    }

    /**
     * Example: "party_hat" or "PARTY-hat" becomes "Party Hat". Input that is empty or only
     * separators becomes "Gift".
     */
    private static String humanize(String value) {
        if (value.isEmpty()) return "Gift";
        String normalized = value.replace('_', ' ').replace('-', ' ').trim();
        String[] words = normalized.split("\\s+");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) continue;
            if (builder.length() > 0) builder.append(' ');
            builder.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                builder.append(word.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        return builder.length() == 0 ? "Gift" : builder.toString();
    }

    private static boolean isLegacyPlaceholder(String value) {
        return value.isEmpty()
                || "virtual".equalsIgnoreCase(value)
                || "physical".equalsIgnoreCase(value);
    }

    /** Keeps existing backend names but derives a display name from the gift code for empty or legacy virtual/physical placeholders. */
    public static String resolve(String name, String code) {
        String cleanName = clean(name);
        if (!isLegacyPlaceholder(cleanName)) return cleanName;

        // Lowercasing lets codes match case-insensitively; an empty or unknown code goes to
        // humanize, which falls back to "Gift".
        String cleanCode = clean(code).toLowerCase(Locale.ROOT);
        switch (cleanCode) {
            case "rose":
                return "Rose";
            case "coke":
                return "Cola";
            case "face":
                return "Gift Box";
            case "teddy":
                return "Teddy Bear";
            case "chocolate":
                return "Chocolate";
            default:
                return humanize(cleanCode);
        }
    }

}
