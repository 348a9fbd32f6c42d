/*
 * Checks a normalized bio for phone-like digit runs first, then for listed words, so text
 * containing both reports PHONE_NOT_ALLOWED.
 */
package com.evvoro.app;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local checks for creator profile descriptions.
 */
final class CreatorBioValidator {
    /**
     * Matches 10 to 14 digits, each optionally followed by spaces, brackets, dots, plus or minus
     * signs. find() searches anywhere, so "98765 43210" is rejected.
     */
    private static final Pattern PHONE = Pattern.compile("(?:\\d[\\s().+-]*){10,14}");
    private static final Pattern WORD = Pattern.compile("[a-z]+");
    private static final Set<String> VULGAR_TERMS = new HashSet<>(Arrays.asList(
            "behenchod", "bhosda", "chut", "cunt", "fuck", "gandu", "gaand",
            "harami", "incest", "lauda", "lawda", "madarchod", "masturbate",
            "penis", "phuddi", "pussy", "sex"
    ));

    private CreatorBioValidator() {
    }

    public enum Result {
        VALID,
        PHONE_NOT_ALLOWED,
        VULGARITY_NOT_ALLOWED
    }

    public static Result validate(String raw) {
        String normalized = CreatorBioRules.normalize(raw);
        if (PHONE.matcher(normalized).find()) {
            return Result.PHONE_NOT_ALLOWED;
        }

        // Locale.ROOT keeps lowercasing independent of the device locale. Only whole runs of a–z
        // are looked up, so a listed word inside a longer word, or split by digits or punctuation,
        // is not matched.
        Matcher words = WORD.matcher(normalized.toLowerCase(Locale.ROOT));
        while (words.find()) {
            if (VULGAR_TERMS.contains(words.group())) {
                return Result.VULGARITY_NOT_ALLOWED;
            }
        }

        return Result.VALID;
    }
}
