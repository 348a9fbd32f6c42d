/*
 * Converts a romanised name into an Indic script by greedy, first-match scanning against shared
 * key lists. scriptFor picks one Script table from the primary subtag of a language tag. render
 * walks the string left to right. A consonant key emits the table's consonant, then either the
 * mark of the vowel that follows or the virama; a lone vowel emits its independent form; anything
 * unmatched is copied. Every table shares index positions with the key arrays V and C, so the
 * scripts differ only in their data.
 */
package com.evvoro.app;

import java.util.Locale;

/**
 * Transliterates a romanised (IAST-style) name into the native script of an
 * Indic language tag. Returns null when the language has no known script or
 * the input is null or empty.
 */
final class IndicNameRenderer {
    private IndicNameRenderer() {}

    /**
     * Output tables for one script. vowels (independent forms) and marks (dependent forms) are
     * indexed like V, and consonants like C. The arrays are stored as passed, so each table must
     * keep those lengths and that order, or render reads the wrong entry or runs past the end.
     */
    public static final class Script {
        final String[] vowels, marks, consonants;
        final String virama, anusvara;
        public Script(String[] v, String[] m, String[] c, String vi, String n) {
            vowels=v; marks=m; consonants=c; virama=vi; anusvara=n;
        }
    }

    // Multi-character keys come before their single-character prefixes; each
    // index selects the same entry in the vowel/mark or consonant tables of a script.
    private static final String[] V = {"ai","au","ā","ī","ū","ṛ","ĕ","ŏ","a","i","u","e","o"};
    /**
     * Holds 37 keys, so every consonant table needs exactly 37 entries in this same order.
     */
    private static final String[] C = {"kh","gh","ch","jh","ṭh","ḍh","th","dh","ph","bh","k","g","ṅ","c","j","ñ","ṭ","ḍ","ṇ","t","d","n","p","b","m","y","r","l","v","ś","ṣ","s","h","f","z","q","x"};

    /**
     * Returns the index of the first key found at position i, or -1. The scan stops at the first
     * hit, so array order is the matching priority: at "ai", index 0 wins over index 8 ("a").
     */
    private static int match(String s, int i, String[] keys) {
        for (int k = 0; k < keys.length; k++) if (s.startsWith(keys[k], i)) return k;
        return -1;
    }

    /**
     * Returns null for an unknown language or null/empty input. Every key is lowercase, so
     * capitals, spaces and digits match nothing and are copied into the result unchanged.
     */
    public static String render(String ascii, String lang) {
        Script sc = scriptFor(lang);
        if (sc == null || ascii == null || ascii.isEmpty()) return null;
        // Folds three input spellings before scanning, so the tables and the index arithmetic both
        // work on the folded string.
        String s = ascii.replace("\u0113", "e").replace("\u014d", "o").replace("r\u0325", "\u1e5b");
        // Only an initial capacity; the builder grows if the output is longer.
        StringBuilder out = new StringBuilder(s.length() * 2);
        int i = 0;
        while (i < s.length()) {
            // The anusvara key is tested first and consumes exactly one char.
            if (s.startsWith("\u1e41", i)) { out.append(sc.anusvara); i++; continue; }
            // Consonant path: after the consonant, look directly after it for a vowel. For "khai",
            // C[0] "kh" moves i from 0 to 2, then V[0] "ai" moves it to 4, giving
            // consonants[0]+marks[0].
            int c = match(s, i, C);
            if (c >= 0) {
                out.append(sc.consonants[c]); i += C[c].length();
                // With no vowel after it, the virama is appended: a final "n" becomes
                // consonants[21] plus virama. For "a" the mark is empty, so "ka" yields only
                // consonants[10].
                int v = match(s, i, V);
                if (v >= 0) { out.append(sc.marks[v]); i += V[v].length(); }
                else out.append(sc.virama);
                continue;
            }
            // A vowel reaches here only at the start, after another vowel or mark, or after
            // unmatched text, because the consonant branch already consumes any vowel that follows
            // a consonant; so it takes the independent form.
            int v = match(s, i, V);
            if (v >= 0) { out.append(sc.vowels[v]); i += V[v].length(); continue; }
            // The fallback always advances one char, so every path through the loop makes progress
            // and the loop ends.
            out.append(s.charAt(i)); i++;
        }
        return out.toString();
    }

    /**
     * Only the part before the first "-" counts, lowercased with Locale.ROOT. So "hi-IN" and "HI"
     * both give DEVANAGARI, while "hi_IN" is not split and falls to default, returning null.
     */
    private static Script scriptFor(String lang) {
        if (lang == null) return null;
        switch (lang.toLowerCase(Locale.ROOT).split("-", 2)[0]) {
            case "hi": case "mr": case "ne": case "doi": case "kok":
            case "mai": case "bho": case "mag": case "awa": case "raj":
            case "bgc": case "hne": case "brx": case "sa": case "sd": return DEVANAGARI;
            case "gu": return GUJARATI;
            case "as": case "bn": return BENGALI;
            case "pa": return GURMUKHI;
            case "ta": return TAMIL;
            case "te": return TELUGU;
            case "kn": return KANNADA;
            case "ml": return MALAYALAM;
            case "or": return ODIA;
            default: return null;
        }
    }

    /**
     * Varargs helper so each table reads as a plain list; it returns the array built for the call.
     */
    private static String[] of(String... v) { return v; }

    /**
     * Each Script pairs 13 vowels and 13 marks with V, and 37 consonants with C. The ninth mark is
     * empty because "a" adds no sign after a consonant. Some entries span several code points, and
     * render appends each entry as a unit.
     */
    private static final Script DEVANAGARI = new Script(
        of("\u0910","\u0914","\u0906","\u0908","\u090a","\u090b","\u090d","\u0911","\u0905","\u0907","\u0909","\u090f","\u0913"),
        of("\u0948","\u094c","\u093e","\u0940","\u0942","\u0943","\u0945","\u0949","","\u093f","\u0941","\u0947","\u094b"),
        of("\u0916","\u0918","\u091b","\u091d","\u0920","\u0922","\u0925","\u0927","\u092b","\u092d","\u0915","\u0917","\u0919","\u091a","\u091c","\u091e","\u091f","\u0921","\u0923","\u0924","\u0926","\u0928","\u092a","\u092c","\u092e","\u092f","\u0930","\u0932","\u0935","\u0936","\u0937","\u0938","\u0939","\u092b\u093c","\u091c\u093c","\u0915\u093c","\u0915\u094d\u0937"),
        "\u094d", "\u0902");

    private static final Script BENGALI = new Script(
        of("\u0990","\u0994","\u0986","\u0988","\u098a","\u098b","\u098f","\u0993","\u0985","\u0987","\u0989","\u098f","\u0993"),
        of("\u09c8","\u09cc","\u09be","\u09c0","\u09c2","\u09c3","\u09c7","\u09cb","","\u09bf","\u09c1","\u09c7","\u09cb"),
        of("\u0996","\u0998","\u099b","\u099d","\u09a0","\u09a2","\u09a5","\u09a7","\u09ab","\u09ad","\u0995","\u0997","\u0999","\u099a","\u099c","\u099e","\u099f","\u09a1","\u09a3","\u09a4","\u09a6","\u09a8","\u09aa","\u09ac","\u09ae","\u09af","\u09b0","\u09b2","\u09ac","\u09b6","\u09b7","\u09b8","\u09b9","\u09ab","\u099c\u09bc","\u0995\u09bc","\u0995\u09cd\u09b7"),
        "\u09cd", "\u0982");

    private static final Script GUJARATI = new Script(
        of("\u0a90","\u0a94","\u0a86","\u0a88","\u0a8a","\u0a8b","\u0a8f","\u0a93","\u0a85","\u0a87","\u0a89","\u0a8f","\u0a93"),
        of("\u0ac8","\u0acc","\u0abe","\u0ac0","\u0ac2","\u0ac3","\u0ac7","\u0acb","","\u0abf","\u0ac1","\u0ac7","\u0acb"),
        of("\u0a96","\u0a98","\u0a9b","\u0a9d","\u0aa0","\u0aa2","\u0aa5","\u0aa7","\u0aab","\u0aad","\u0a95","\u0a97","\u0a99","\u0a9a","\u0a9c","\u0a9e","\u0a9f","\u0aa1","\u0aa3","\u0aa4","\u0aa6","\u0aa8","\u0aaa","\u0aac","\u0aae","\u0aaf","\u0ab0","\u0ab2","\u0ab5","\u0ab6","\u0ab7","\u0ab8","\u0ab9","\u0aab","\u0a9d","\u0a95","\u0a95\u0acd\u0ab7"),
        "\u0acd", "\u0a82");

    /**
     * Here some single keys expand to sequences of several code points, and different keys can
     * share one output, so the result cannot be mapped back to the input.
     */
    private static final Script GURMUKHI = new Script(
        of("\u0a10","\u0a14","\u0a06","\u0a08","\u0a0a","\u0a30\u0a3f","\u0a0f","\u0a13","\u0a05","\u0a07","\u0a09","\u0a0f","\u0a13"),
        of("\u0a48","\u0a4c","\u0a3e","\u0a40","\u0a42","\u0a4d\u0a30\u0a3f","\u0a47","\u0a4b","","\u0a3f","\u0a41","\u0a47","\u0a4b"),
        of("\u0a16","\u0a18","\u0a1b","\u0a1d","\u0a20","\u0a22","\u0a25","\u0a27","\u0a2b","\u0a2d","\u0a15","\u0a17","\u0a19","\u0a1a","\u0a1c","\u0a1e","\u0a1f","\u0a21","\u0a23","\u0a24","\u0a26","\u0a28","\u0a2a","\u0a2c","\u0a2e","\u0a2f","\u0a30","\u0a32","\u0a35","\u0a38\u0a3c","\u0a38\u0a3c","\u0a38","\u0a39","\u0a2b\u0a3c","\u0a1c\u0a3c","\u0a15\u0a3c","\u0a15\u0a38\u0a3c"),
        "\u0a4d", "\u0a02");

    private static final Script TELUGU = new Script(
        of("\u0c10","\u0c14","\u0c06","\u0c08","\u0c0a","\u0c0b","\u0c0f","\u0c13","\u0c05","\u0c07","\u0c09","\u0c0f","\u0c13"),
        of("\u0c48","\u0c4c","\u0c3e","\u0c40","\u0c42","\u0c43","\u0c47","\u0c4b","","\u0c3f","\u0c41","\u0c47","\u0c4b"),
        of("\u0c16","\u0c18","\u0c1b","\u0c1d","\u0c20","\u0c22","\u0c25","\u0c27","\u0c2b","\u0c2d","\u0c15","\u0c17","\u0c19","\u0c1a","\u0c1c","\u0c1e","\u0c1f","\u0c21","\u0c23","\u0c24","\u0c26","\u0c28","\u0c2a","\u0c2c","\u0c2e","\u0c2f","\u0c30","\u0c32","\u0c35","\u0c36","\u0c37","\u0c38","\u0c39","\u0c2b","\u0c1c","\u0c15","\u0c15\u0c4d\u0c37"),
        "\u0c4d", "\u0c02");

    private static final Script TAMIL = new Script(
        of("\u0b90","\u0b94","\u0b86","\u0b88","\u0b8a","\u0bb0\u0bc1","\u0b8f","\u0b93","\u0b85","\u0b87","\u0b89","\u0b8f","\u0b93"),
        of("\u0bc8","\u0bcc","\u0bbe","\u0bc0","\u0bc2","\u0bbf\u0bb0\u0bc1","\u0bc7","\u0bcb","","\u0bbf","\u0bc1","\u0bc7","\u0bcb"),
        of("\u0b95","\u0b95","\u0b9a","\u0b9c","\u0b9f","\u0b9f","\u0ba4","\u0ba4","\u0baa","\u0baa","\u0b95","\u0b95","\u0b99","\u0b9a","\u0b9c","\u0b9e","\u0b9f","\u0b9f","\u0ba3","\u0ba4","\u0ba4","\u0ba8","\u0baa","\u0baa","\u0bae","\u0baf","\u0bb0","\u0bb2","\u0bb5","\u0bb7","\u0bb7","\u0bb8","\u0bb9","\u0b83\u0baa","\u0b9c","\u0b95","\u0b95\u0bcd\u0bb7"),
        "\u0bcd", "\u0b82");

    private static final Script KANNADA = new Script(
        of("\u0c90","\u0c94","\u0c86","\u0c88","\u0c8a","\u0c8b","\u0c8f","\u0c93","\u0c85","\u0c87","\u0c89","\u0c8f","\u0c93"),
        of("\u0cc8","\u0ccc","\u0cbe","\u0cc0","\u0cc2","\u0cc3","\u0cc7","\u0ccb","","\u0cbf","\u0cc1","\u0cc7","\u0ccb"),
        of("\u0c96","\u0c98","\u0c9b","\u0c9d","\u0ca0","\u0ca2","\u0ca5","\u0ca7","\u0cab","\u0cad","\u0c95","\u0c97","\u0c99","\u0c9a","\u0c9c","\u0c9e","\u0c9f","\u0ca1","\u0ca3","\u0ca4","\u0ca6","\u0ca8","\u0caa","\u0cac","\u0cae","\u0caf","\u0cb0","\u0cb2","\u0cb5","\u0cb6","\u0cb7","\u0cb8","\u0cb9","\u0cab","\u0c9c","\u0c95","\u0c95\u0ccd\u0cb7"),
        "\u0ccd", "\u0c82");

    private static final Script MALAYALAM = new Script(
        of("\u0d10","\u0d14","\u0d06","\u0d08","\u0d0a","\u0d0b","\u0d0f","\u0d13","\u0d05","\u0d07","\u0d09","\u0d0f","\u0d13"),
        of("\u0d48","\u0d4c","\u0d3e","\u0d40","\u0d42","\u0d43","\u0d47","\u0d4b","","\u0d3f","\u0d41","\u0d47","\u0d4b"),
        of("\u0d16","\u0d18","\u0d1b","\u0d1d","\u0d20","\u0d22","\u0d25","\u0d27","\u0d2b","\u0d2d","\u0d15","\u0d17","\u0d19","\u0d1a","\u0d1c","\u0d1e","\u0d1f","\u0d21","\u0d23","\u0d24","\u0d26","\u0d28","\u0d2a","\u0d2c","\u0d2e","\u0d2f","\u0d30","\u0d32","\u0d35","\u0d36","\u0d37","\u0d38","\u0d39","\u0d2b","\u0d1c","\u0d15","\u0d15\u0d4d\u0d37"),
        "\u0d4d", "\u0d02");

    /**
     * Same layout as the tables above: a key added to V or C needs an entry at the matching index
     * in every Script.
     */
    private static final Script ODIA = new Script(
        of("\u0b10","\u0b14","\u0b06","\u0b08","\u0b0a","\u0b0b","\u0b0f","\u0b13","\u0b05","\u0b07","\u0b09","\u0b0f","\u0b13"),
        of("\u0b48","\u0b4c","\u0b3e","\u0b40","\u0b42","\u0b43","\u0b47","\u0b4b","","\u0b3f","\u0b41","\u0b47","\u0b4b"),
        of("\u0b16","\u0b18","\u0b1b","\u0b1d","\u0b20","\u0b22","\u0b25","\u0b27","\u0b2b","\u0b2d","\u0b15","\u0b17","\u0b19","\u0b1a","\u0b1c","\u0b1e","\u0b1f","\u0b21","\u0b23","\u0b24","\u0b26","\u0b28","\u0b2a","\u0b2c","\u0b2e","\u0b2f","\u0b30","\u0b32","\u0b2c","\u0b36","\u0b37","\u0b38","\u0b39","\u0b2b","\u0b1c","\u0b15","\u0b15\u0b4d\u0b37"),
        "\u0b4d", "\u0b02");
}
