package com.evvoro.app;

import java.util.Locale;

/** The letters shown in place of a missing profile photo. */
final class ProfileInitials {
    private ProfileInitials() {
    }

    /**
     * The first letter of the first word and of the last word, upper-cased: "ravi kumar singh"
     * gives "RS", "Ravi" gives "R". Letters outside the BMP are kept whole. Blank gives "".
     */
    public static String fromName(String name) {
        String clean = CreatorBioRules.normalize(name);
        if (clean.isEmpty()) return "";
        String[] words = clean.split(" ");
        String first = firstLetter(words[0]);
        String last = words.length > 1 ? firstLetter(words[words.length - 1]) : "";
        return (first + last).toUpperCase(Locale.ROOT);
    }

    private static String firstLetter(String word) {
        return word.substring(0, Character.charCount(word.codePointAt(0)));
    }
}
