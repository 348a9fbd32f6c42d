package com.evvoro.app;

import android.content.Context;
import android.icu.text.Transliterator;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Converts names to the selected UI script with a small display cache. */
public final class KarmaNameTransliterator {
    private static final int CACHE_LIMIT = 256;
    private static final Map<String, String> DISPLAY_CACHE =
            new LinkedHashMap<String, String>(CACHE_LIMIT, 0.75f, true) {
        @Override public boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > CACHE_LIMIT;
        }
    };

    private KarmaNameTransliterator() {}

    public static String forDisplay(Context ctx, String name) {
        String clean = clean(name);
        if (clean.isEmpty()) return ctx.getString(R.string.anonymous);
        if (isAnonymous(clean)) return ctx.getString(R.string.anonymous);
        String tag = KarmaLocaleManager.selectedTag(ctx);
        if (tag.isEmpty() || KarmaLocaleManager.isDownloadPending(ctx)
                || usesLatinDisplay(tag)) {
            return clean;
        }
        return transliterateForLanguage(clean, tag);
    }

    /** Screen readers get both the selected-script label and Roman name, once. */
    public static String accessibleName(Context ctx, String name) {
        String roman = clean(name);
        String display = forDisplay(ctx, name);
        if (roman.isEmpty() || roman.equals(display)) return display;
        return display + " (" + roman + ")";
    }

    public static String transliterateForLanguage(String value, String tag) {
        String clean = clean(value);
        if (clean.isEmpty() || tag == null || tag.isEmpty()
                || usesLatinDisplay(tag)) {
            return clean;
        }
        String cacheKey = tag + '\u0000' + clean;
        synchronized (DISPLAY_CACHE) {
            String cached = DISPLAY_CACHE.get(cacheKey);
            if (cached != null) return cached;
        }
        String canonical = NamePhonetics.canonicalize(clean);
        if (canonical == null) {
            cache(cacheKey, clean);
            return clean;
        }
        String rendered = render(canonical, tag);
        if (rendered == null || rendered.trim().isEmpty()) rendered = clean;
        rendered = postProcess(rendered, tag);
        cache(cacheKey, rendered);
        return rendered;
    }

    private static boolean usesLatinDisplay(String tag) {
        switch (language(tag)) {
            case "en":
            case "nag":
            case "kha":
            case "lus":
            case "trp":
            case "grt":
                return true;
            default:
                return false;
        }
    }

    private static String language(String tag) {
        return tag.toLowerCase(Locale.ROOT).split("-", 2)[0];
    }

    private static String render(String canonical, String tag) {
        String language = language(tag);
        if ("ur".equals(language)) return UrduRenderer.render(canonical);
        String transform = transformId(language);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && transform != null) {
            try {
                return Api29.transliterate(transform, canonical);
            } catch (RuntimeException ignored) {
                // Fall through to the deterministic Indic renderer.
            }
        }
        return IndicNameRenderer.render(canonical, tag);
    }

    private static String postProcess(String value, String tag) {
        String language = language(tag);
        if ("bn".equals(language)) {
            return value.replace("\u0982\u0995", "\u0999\u09CD\u0995")
                    .replace("\u0982\u0997", "\u0999\u09CD\u0997")
                    .replace("\u0982\u099C", "\u099E\u09CD\u099C")
                    .replace("\u09BF\u09AF\u0999\u09CD\u0995",
                            "\u09BF\u09AF\u09BC\u09BE\u0999\u09CD\u0995")
                    .replace("\u09BF\u09AF\u09BE", "\u09BF\u09AF\u09BC\u09BE")
                    .replace("\u09BE\u09AF", "\u09BE\u09AF\u09BC")
                    .replace("\u099C\u09AF", "\u099C\u09AF\u09BC");
        }
        if ("as".equals(language)) {
            return value.replace('\u09B0', '\u09F0')
                    .replace("\u09BF\u09AF\u09BE", "\u09BF\u09AF\u09BC\u09BE")
                    .replace("\u09BE\u09AF", "\u09BE\u09AF\u09BC");
        }
        if ("ta".equals(language)) {
            return value.replace('\u0BB6', '\u0BB7')
                    .replace("\u0B82\u0B95", "\u0B99\u0BCD\u0B95")
                    .replace("\u0B82\u0B9A", "\u0B9E\u0BCD\u0B9A")
                    .replace("\u0B82\u0B9F", "\u0BA3\u0BCD\u0B9F")
                    .replace("\u0B82\u0BA4", "\u0BA8\u0BCD\u0BA4")
                    .replace("\u0B82\u0BAA", "\u0BAE\u0BCD\u0BAA")
                    .replace("\u0BAA\u0BCD\u0BB0\u0BBF\u0BAF",
                            "\u0BAA\u0BBF\u0BB0\u0BBF\u0BAF");
        }
        if ("ml".equals(language)) {
            return value.replace("\u0D02\u0D15", "\u0D19\u0D4D\u0D15");
        }
        if ("or".equals(language)) {
            return value.replace("\u0B02\u0B15", "\u0B19\u0B4D\u0B15")
                    .replace("\u0B3F\u0B2F\u0B3E", "\u0B3F\u0B5F\u0B3E");
        }
        return value;
    }

    private static String transformId(String language) {
        switch (language) {
            case "hi":
            case "mr":
            case "ne":
            case "sa":
            case "sd":
            case "awa":
            case "bho":
            case "brx":
            case "doi":
            case "hne":
            case "kok":
            case "mag":
            case "mai":
            case "bgc":
            case "raj":
                return "Latin-Devanagari";
            case "bn":
            case "as":
                return "Latin-Bengali";
            case "gu":
                return "Latin-Gujarati";
            case "pa":
                return "Latin-Gurmukhi";
            case "ta":
                return "Latin-Tamil";
            case "te":
                return "Latin-Telugu";
            case "kn":
                return "Latin-Kannada";
            case "ml":
                return "Latin-Malayalam";
            case "or":
                return "Latin-Oriya";
            default:
                return null;
        }
    }

    private static void cache(String key, String value) {
        synchronized (DISPLAY_CACHE) {
            DISPLAY_CACHE.put(key, value);
        }
    }

    private static String clean(String value) {
        return value == null ? "" : value.trim().replaceAll("\\s+", " ");
    }

    private static boolean isAnonymous(String clean) {
        return "anonymous".equalsIgnoreCase(clean)
                || "unknown".equalsIgnoreCase(clean)
                || "none".equalsIgnoreCase(clean)
                || "null".equalsIgnoreCase(clean);
    }

    public static final class Api29 {
        private static final Map<String, Transliterator> TRANSLITERATORS =
                new LinkedHashMap<>();

        private Api29() {}

        public static String transliterate(String id, String value) {
            Transliterator transliterator;
            synchronized (TRANSLITERATORS) {
                transliterator = TRANSLITERATORS.get(id);
                if (transliterator == null) {
                    transliterator = Transliterator.getInstance(id);
                    TRANSLITERATORS.put(id, transliterator);
                }
            }
            synchronized (transliterator) {
                return transliterator.transliterate(value);
            }
        }
    }

    public static final class UrduRenderer {
        private UrduRenderer() {}

        public static String render(String canonical) {
            String prepared = canonical.replace("\u0113", "e")
                    .replace("\u014D", "o")
                    .replace("r\u0325", "ri");
            StringBuilder output = new StringBuilder(prepared.length() * 2);
            int index = 0;
            while (index < prepared.length()) {
                String token = longestUrduToken(prepared, index);
                if (token == null) {
                    output.append(prepared.charAt(index));
                    index++;
                    continue;
                }
                index += token.length();
                // Render i followed by "ya" (or an explicit long "yā") as a
                // single ی + ا pair.
                if ("i".equals(token) && (prepared.startsWith("ya", index)
                        || prepared.startsWith("y\u0101", index))) {
                    output.append("\u06CC\u0627"); // ی + ا
                    index += 2;
                } else if ("y".equals(token) && index < prepared.length()
                        && prepared.charAt(index) == 'a') {
                    output.append("\u06CC\u0627"); // ی + ا
                    index++;
                } else {
                    output.append(urduValue(token));
                }
            }
            return output.toString();
        }

        private static String longestUrduToken(String value, int index) {
            String[] tokens = {"kh", "gh", "ch", "jh", "ṭh", "ḍh", "th", "dh",
                    "ph", "bh", "ai", "au", "ā", "ī", "ū", "ṁ", "ṅ", "ñ",
                    "ṭ", "ḍ", "ṇ", "ś", "ṣ", "k", "g", "c", "j", "t", "d",
                    "n", "p", "b", "m", "y", "r", "l", "v", "s", "h", "f",
                    "z", "q", "a", "i", "u", "e", "o"};
            for (String token : tokens) {
                if (value.startsWith(token, index)) return token;
            }
            return null;
        }

        private static String urduValue(String token) {
            switch (token) {
                case "a":
                    return "";
                case "\u0101":
                    return "\u0627";
                case "i":
                case "\u012B":
                    return "\u06CC";
                case "o":
                case "u":
                case "\u016B":
                case "au":
                    return "\u0648";
                case "e":
                case "ai":
                    return "\u06D2";
                case "k":
                    return "\u06A9";
                case "g":
                    return "\u06AF";
                case "ch":
                    return "\u0686\u06BE";
                case "c":
                    return "\u0686";
                case "j":
                    return "\u062C";
                case "jh":
                    return "\u062C\u06BE";
                case "ṭ":
                    return "\u0679";
                case "ṭh":
                    return "\u0679\u06BE";
                case "ḍ":
                    return "\u0688";
                case "ḍh":
                    return "\u0688\u06BE";
                case "t":
                    return "\u062A";
                case "th":
                    return "\u062A\u06BE";
                case "d":
                    return "\u062F";
                case "dh":
                    return "\u062F\u06BE";
                case "n":
                case "ṅ":
                case "ñ":
                case "ṇ":
                    return "\u0646";
                case "p":
                    return "\u067E";
                case "ph":
                    return "\u067E\u06BE";
                case "b":
                    return "\u0628";
                case "bh":
                    return "\u0628\u06BE";
                case "m":
                    return "\u0645";
                case "y":
                    return "\u06CC";
                case "r":
                    return "\u0631";
                case "l":
                    return "\u0644";
                case "v":
                    return "\u0648";
                case "s":
                case "ś":
                case "ṣ":
                    return "\u0634";
                case "h":
                    return "\u06C1";
                case "f":
                    return "\u0641";
                case "z":
                    return "\u0632";
                case "q":
                    return "\u0642";
                case "kh":
                    return "\u062E";
                case "gh":
                    return "\u063A";
                case "ṁ":
                    return "\u0646";
                default:
                    return token;
            }
        }
    }
}
