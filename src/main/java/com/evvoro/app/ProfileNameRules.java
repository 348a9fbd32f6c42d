package com.evvoro.app;

/**
 * Local checks for a fan's display name. The 15-character limit matches the input filter on the
 * profile screen; the word list and phone check are the ones used for creator bios.
 */
final class ProfileNameRules {
    static final int MAX_LENGTH = 15;

    private ProfileNameRules() {
    }

    public enum Result {
        VALID,
        EMPTY,
        TOO_LONG,
        NOT_ALLOWED
    }

    /**
     * Whitespace runs become one space and invisible characters are dropped, so " Ravi \u200B K "
     * becomes "Ravi K". Null gives "".
     */
    public static String normalize(String raw) {
        return CreatorBioRules.normalize(raw);
    }

    /**
     * Checks run on the normalized name in this order: empty, longer than 15 characters, then a
     * digit or a listed term. Digits are refused in names, as at signup.
     */
    public static Result validate(String raw) {
        String name = normalize(raw);
        if (name.isEmpty()) return Result.EMPTY;
        if (name.codePointCount(0, name.length()) > MAX_LENGTH) return Result.TOO_LONG;
        for (int i = 0; i < name.length(); i++) {
            if (Character.isDigit(name.charAt(i))) return Result.NOT_ALLOWED;
        }
        return CreatorBioValidator.validate(name) == CreatorBioValidator.Result.VALID
                ? Result.VALID : Result.NOT_ALLOWED;
    }
}
