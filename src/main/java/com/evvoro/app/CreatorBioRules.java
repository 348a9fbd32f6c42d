/*
 * Normalizes creator bio text and derives both the length check and the display form from it. Runs
 * of whitespace, control and Unicode format characters collapse to one space, with leading and
 * trailing runs dropped.
 */
package com.evvoro.app;

final class CreatorBioRules {
    static final int MAX_LENGTH = 500;

    private CreatorBioRules() {
    }

    /**
     * Counts UTF-16 chars after normalizing, so each surrogate pair uses two of the 500.
     */
    public static boolean isWithinLimit(String raw) {
        return normalize(raw).length() <= MAX_LENGTH;
    }

    public static String normalize(String raw) {
        if (raw == null || raw.isEmpty()) return "";

        StringBuilder normalized = new StringBuilder(raw.length());
        boolean pendingSpace = false;

        for (int i = 0; i < raw.length(); i++) {
            char current = raw.charAt(i);
            boolean invisibleOrUnsafe =
                    Character.isWhitespace(current)
                            || Character.isISOControl(current)
                            || Character.getType(current) == Character.FORMAT;

            if (invisibleOrUnsafe) {
                if (normalized.length() > 0) {
                    pendingSpace = true;
                }
                continue;
            }

            if (pendingSpace) {
                normalized.append(' ');
                pendingSpace = false;
            }
            normalized.append(current);
        }

        return normalized.toString();
    }

    public static String forDisplay(String raw) {
        String normalized = normalize(raw);
        // "None" or "NULL" in any case display as empty text.
        if (normalized.equalsIgnoreCase("none") || normalized.equalsIgnoreCase("null")) {
            return "";
        }
        return normalized;
    }
}
