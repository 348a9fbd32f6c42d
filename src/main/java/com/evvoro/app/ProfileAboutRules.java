package com.evvoro.app;

/**
 * The fan's "about" status: the same normalization as a creator bio, with a 45-character limit.
 */
final class ProfileAboutRules {
    static final int MAX_LENGTH = 45;

    private ProfileAboutRules() {
    }

    public static String normalize(String raw) {
        return CreatorBioRules.normalize(raw);
    }

    /** The placeholders "none" and "null", in any case, display as empty. */
    public static String forDisplay(String raw) {
        return CreatorBioRules.forDisplay(raw);
    }

    /** Measured after normalization, so padding and invisible characters do not count. */
    public static boolean isWithinLimit(String raw) {
        String normalized = normalize(raw);
        return normalized.codePointCount(0, normalized.length()) <= MAX_LENGTH;
    }
}
