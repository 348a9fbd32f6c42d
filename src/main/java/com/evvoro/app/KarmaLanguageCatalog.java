/*
 * Holds a fixed table of selectable UI languages and resolves loose language tags and region names
 * against it. A static initializer builds the entry list, fills lookup maps keyed by lowercase
 * full tag and by base language subtag, and registers per-region tag lists with their spelling
 * aliases. Lookup goes through find, which canonicalTag, isPackReady and recommendations all rely
 * on. Region strings are reduced to lowercase ASCII letters and digits before any alias lookup.
 * All tables are filled once when the class is initialized and are only read afterwards.
 */
package com.evvoro.app;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class KarmaLanguageCatalog {
    /**
     * One catalog language; tag is the form stored and compared everywhere else, and assetName
     * picks the label drawable when the entry is constructed.
     */
    public static final class Entry {
        public final String tag;
        public final String englishName;
        public final String nativeName;
        public final String assetName;
        /**
         * Resolved once in the constructor through drawableResourceFor; 0 when assetName matches
         * no known drawable, and a null assetName would make the string switch throw
         * NullPointerException.
         */
        public final int labelDrawable;

        public Entry(String tag, String englishName, String nativeName, String assetName) {
            this.tag = tag;
            this.englishName = englishName;
            this.nativeName = nativeName;
            this.assetName = assetName;
            labelDrawable = drawableResourceFor(assetName);
        }
    }

    /**
     * Read-only list whose order is the display order remainingAfter preserves.
     */
    public static final List<Entry> ALL;
    /**
     * Keyed by the full tag lowercased with Locale.ROOT, such as "pa-guru", so find can match
     * case-insensitively.
     */
    private static final Map<String, Entry> BY_TAG = new LinkedHashMap<>();
    /**
     * Keyed by the part before the first hyphen, such as "pa" for "pa-Guru", so a tag with an
     * unknown region or script still resolves; an entry sharing a base subtag with an earlier one
     * would replace it here.
     */
    private static final Map<String, Entry> BY_LANGUAGE = new LinkedHashMap<>();
    /**
     * Canonical region name to its ordered tag list; that order is the order recommendations
     * returns.
     */
    private static final Map<String, List<String>> REGION_TAGS = new LinkedHashMap<>();
    /**
     * Keyed by regionKey form; holds each canonical name mapped to itself plus the extra spellings
     * added by alias.
     */
    private static final Map<String, String> REGION_ALIASES = new LinkedHashMap<>();
    // Language tags whose UI language pack is ready to be applied.
    private static final Set<String> READY_PACKS = new LinkedHashSet<>(Arrays.asList(
            "en", "hi", "bn", "mr", "te", "ta", "gu", "ur", "kn", "ml", "or",
            "pa-Guru", "as", "ne", "mai", "kok-Deva", "bho", "raj", "bgc", "hne",
            "awa", "mag", "brx", "doi", "ks-Arab", "mni-Mtei", "sa", "sat-Olck",
            "sd-Arab", "lus", "kha", "trp-Latn", "lbj-Tibt", "nag"));

    static {
        // READY_PACKS is declared above this block, so it is already filled when entries are
        // built.
        ALL = Collections.unmodifiableList(Arrays.asList(
                entry("en", "English", "English", "language_en"),
                entry("hi", "Hindi", "हिन्दी", "language_hi"),
                entry("bn", "Bengali", "বাংলা", "language_bn"),
                entry("mr", "Marathi", "मराठी", "language_mr"),
                entry("te", "Telugu", "తెలుగు", "language_te"),
                entry("ta", "Tamil", "தமிழ்", "language_ta"),
                entry("gu", "Gujarati", "ગુજરાતી", "language_gu"),
                entry("ur", "Urdu", "اردو", "language_ur"),
                entry("kn", "Kannada", "ಕನ್ನಡ", "language_kn"),
                entry("ml", "Malayalam", "മലയാളം", "language_ml"),
                entry("or", "Odia", "\u0b13\u0b21\u0b3c\u0b3f\u0b06", "language_or"),
                entry("pa-Guru", "Punjabi", "ਪੰਜਾਬੀ", "language_pa"),
                entry("as", "Assamese", "\u0985\u09b8\u09ae\u09c0\u09af\u09bc\u09be", "language_as"),
                entry("ne", "Nepali", "नेपाली", "language_ne"),
                entry("mai", "Maithili", "मैथिली", "language_mai"),
                entry("kok-Deva", "Konkani", "कोंकणी", "language_kok"),
                entry("bho", "Bhojpuri", "भोजपुरी", "language_bho"),
                entry("raj", "Rajasthani", "राजस्थानी", "language_raj"),
                entry("bgc", "Haryanvi", "हरियाणवी", "language_bgc"),
                entry("hne", "Chhattisgarhi", "\u091b\u0924\u094d\u0924\u0940\u0938\u0917\u0922\u093c\u0940", "language_hne"),
                entry("awa", "Awadhi", "अवधी", "language_awa"),
                entry("mag", "Magadhi", "मगधी", "language_mag"),
                entry("brx", "Bodo", "\u092c\u0921\u093c\u094b", "language_brx"),
                entry("doi", "Dogri", "डोगरी", "language_doi"),
                entry("ks-Arab", "Kashmiri", "\u06a9\u0672\u0634\u064f\u0631", "language_ks"),
                entry("mni-Mtei", "Meitei", "\uabc3\uabe4\uabc7\uabe9 \uabc2\uabe3\uabdf", "language_mni"),
                entry("sa", "Sanskrit", "संस्कृतम्", "language_sa"),
                entry("sat-Olck", "Santali", "\u1c65\u1c5f\u1c71\u1c5b\u1c5f\u1c72\u1c64", "language_sat"),
                entry("sd-Arab", "Sindhi", "\u0633\u0646\u068c\u064a", "language_sd"),
                entry("lus", "Mizo", "Mizo \u1e6dawng", "language_lus"),
                entry("kha", "Khasi", "Khasi", "language_kha"),
                entry("grt", "Garo", "A\u00b7chik", "language_grt"),
                entry("trp-Latn", "Kokborok", "Kokborok", "language_trp"),
                entry("lbj-Tibt", "Ladakhi",
                        "\u0f63\u0f0b\u0f51\u0fad\u0f42\u0f66\u0f0b\u0f66\u0f90\u0f51\u0f0b", "language_lbj"),
                entry("nag", "Nagamese", "Nagamese", "language_nag")));

        // Both maps must be filled before find is used, which this class initializer guarantees.
        for (Entry entry : ALL) {
            BY_TAG.put(entry.tag.toLowerCase(Locale.ROOT), entry);
            BY_LANGUAGE.put(entry.tag.split("-", 2)[0].toLowerCase(Locale.ROOT), entry);
        }

        // Each call adds the region's tag list and a self-alias; every tag listed must match a
        // catalog tag or recommendations silently drops it.
        region("Andhra Pradesh", "te", "ur", "hi", "ta", "kn", "or");
        region("Arunachal Pradesh", "hi", "en", "as", "ne", "brx", "nag");
        region("Assam", "as", "bn", "brx", "hi", "ne", "mni-Mtei");
        region("Bihar", "hi", "bho", "mai", "mag", "ur", "bn", "ne");
        region("Chhattisgarh", "hne", "hi", "or", "mr", "te");
        region("Goa", "kok-Deva", "mr", "en", "hi", "kn");
        region("Gujarat", "gu", "hi", "sd-Arab", "mr", "ur");
        region("Haryana", "bgc", "hi", "pa-Guru", "ur", "en");
        region("Himachal Pradesh", "hi", "doi", "pa-Guru", "ne", "ur");
        region("Jharkhand", "hi", "sat-Olck", "bn", "bho", "or", "mag", "ur");
        region("Karnataka", "kn", "ur", "te", "ta", "mr", "kok-Deva", "ml");
        region("Kerala", "ml", "ta", "kn", "ur", "te", "en");
        region("Madhya Pradesh", "hi", "mr", "ur", "gu", "sd-Arab", "hne");
        region("Maharashtra", "mr", "hi", "ur", "gu", "kn", "te", "sd-Arab");
        region("Manipur", "mni-Mtei", "en", "hi", "bn", "ne", "nag");
        region("Meghalaya", "kha", "grt", "en", "bn", "hi", "ne", "as");
        region("Mizoram", "lus", "en", "hi", "bn", "ne", "mni-Mtei");
        region("Nagaland", "nag", "en", "hi", "as", "ne", "brx");
        region("Odisha", "or", "sat-Olck", "hi", "bn", "te", "hne");
        region("Punjab", "pa-Guru", "hi", "ur", "en", "bgc");
        region("Rajasthan", "raj", "hi", "ur", "pa-Guru", "sd-Arab", "gu", "bgc");
        region("Sikkim", "ne", "en", "hi", "bn");
        region("Tamil Nadu", "ta", "te", "kn", "ml", "ur", "hi");
        region("Telangana", "te", "ur", "hi", "mr", "kn", "ta");
        region("Tripura", "bn", "trp-Latn", "en", "hi", "mni-Mtei", "as");
        region("Uttar Pradesh", "hi", "awa", "bho", "ur", "pa-Guru", "bgc");
        region("Uttarakhand", "hi", "ne", "pa-Guru", "ur", "en");
        region("West Bengal", "bn", "hi", "ne", "ur", "sat-Olck", "or", "bho");
        region("Andaman and Nicobar Islands", "hi", "bn", "ta", "te", "ml", "en");
        region("Chandigarh", "hi", "pa-Guru", "bgc", "en", "ur");
        region("Dadra and Nagar Haveli and Daman and Diu", "gu", "hi", "mr", "kok-Deva", "en");
        region("Delhi", "hi", "pa-Guru", "ur", "bgc", "bn", "en", "bho");
        region("Jammu and Kashmir", "ks-Arab", "ur", "doi", "hi", "pa-Guru", "en");
        region("Ladakh", "lbj-Tibt", "hi", "ur", "en", "ks-Arab", "doi");
        region("Lakshadweep", "ml", "en", "ta", "hi", "ur");
        region("Puducherry", "ta", "te", "ml", "en", "hi");

        // Aliases map only to names already passed to region, otherwise normalizeRegion would
        // return a name with no tag list.
        alias("Orissa", "Odisha");
        alias("Uttaranchal", "Uttarakhand");
        alias("Pondicherry", "Puducherry");
        alias("NCT of Delhi", "Delhi");
        alias("National Capital Territory of Delhi", "Delhi");
        alias("Jammu & Kashmir", "Jammu and Kashmir");
        alias("Andaman & Nicobar Islands", "Andaman and Nicobar Islands");
        alias("Andaman and Nicobar", "Andaman and Nicobar Islands");
        alias("Dadra and Nagar Haveli", "Dadra and Nagar Haveli and Daman and Diu");
        alias("Daman and Diu", "Dadra and Nagar Haveli and Daman and Diu");
        alias("Daman & Diu", "Dadra and Nagar Haveli and Daman and Diu");
        alias("Laccadives", "Lakshadweep");
    }

    private KarmaLanguageCatalog() { }

    private static Entry entry(String tag, String englishName, String nativeName, String assetName) {
        return new Entry(tag, englishName, nativeName, assetName);
    }

    /**
     * Public entry point used by Entry's constructor; returns 0 when no case matches.
     */
    public static int drawableResourceFor(String assetName) {
        return drawableForAsset(assetName);
    }

    private static int drawableForAsset(String assetName) {
        switch (assetName) {
            case "language_bn": return R.drawable.language_bn;
            case "language_en": return R.drawable.language_en;
            case "language_gu": return R.drawable.language_gu;
            case "language_hi": return R.drawable.language_hi;
            case "language_kn": return R.drawable.language_kn;
            case "language_ml": return R.drawable.language_ml;
            case "language_mr": return R.drawable.language_mr;
            case "language_or": return R.drawable.language_or;
            case "language_pa": return R.drawable.language_pa;
            case "language_ta": return R.drawable.language_ta;
            case "language_te": return R.drawable.language_te;
            case "language_ur": return R.drawable.language_ur;
            case "language_as": return R.drawable.language_as;
            case "language_ne": return R.drawable.language_ne;
            case "language_mai": return R.drawable.language_mai;
            case "language_kok": return R.drawable.language_kok;
            case "language_bho": return R.drawable.language_bho;
            case "language_raj": return R.drawable.language_raj;
            case "language_bgc": return R.drawable.language_bgc;
            case "language_hne": return R.drawable.language_hne;
            case "language_awa": return R.drawable.language_awa;
            case "language_mag": return R.drawable.language_mag;
            case "language_brx": return R.drawable.language_brx;
            case "language_doi": return R.drawable.language_doi;
            case "language_ks": return R.drawable.language_ks;
            case "language_mni": return R.drawable.language_mni;
            case "language_sa": return R.drawable.language_sa;
            case "language_sat": return R.drawable.language_sat;
            case "language_sd": return R.drawable.language_sd;
            case "language_lus": return R.drawable.language_lus;
            case "language_kha": return R.drawable.language_kha;
            case "language_grt": return R.drawable.language_grt;
            case "language_trp": return R.drawable.language_trp;
            case "language_lbj": return R.drawable.language_lbj;
            case "language_nag": return R.drawable.language_nag;
            // Resource IDs are nonzero, so 0 signals that no drawable matched.
            default: return 0;
        }
    }

    /**
     * Tries an exact tag match first, then falls back to the base language. For example "pa_IN"
     * becomes "pa-in", misses BY_TAG, and resolves through "pa" to the "pa-Guru" entry. Null, an
     * empty string or an unknown language returns null.
     */
    public static Entry find(String languageTag) {
        if (languageTag == null) return null;
        // Underscores are turned into hyphens so Java locale strings like "hi_IN" and tags like
        // "hi-IN" resolve alike.
        String normalized = languageTag.trim().replace('_', '-').toLowerCase(Locale.ROOT);
        Entry direct = BY_TAG.get(normalized);
        if (direct != null) return direct;
        // split with limit 2 always yields at least one element, even for an empty string.
        String language = normalized.split("-", 2)[0];
        return BY_LANGUAGE.get(language);
    }

    /**
     * Maps any accepted spelling to the catalog's own tag, or "" when find returns null, so
     * callers test isEmpty instead of null.
     */
    public static String canonicalTag(String languageTag) {
        Entry entry = find(languageTag);
        return entry == null ? "" : entry.tag;
    }

    /**
     * Checks the canonical tag, so "pa" is reported as ready because "pa-Guru" is in READY_PACKS.
     */
    public static boolean isPackReady(String languageTag) {
        Entry entry = find(languageTag);
        return entry != null && READY_PACKS.contains(entry.tag);
    }

    /**
     * Returns the canonical region name or "". Direct aliases are tried first; otherwise a leading
     * "state of", "union territory of" or "national capital territory of" (in key form) is
     * stripped and retried, so "State of Orissa" gives "stateoforissa", then "orissa", then
     * "Odisha".
     */
    public static String normalizeRegion(String region) {
        String key = regionKey(region);
        String mapped = REGION_ALIASES.get(key);
        if (mapped == null) {
            // The first prefix that matches and yields a mapping wins; a prefix match whose
            // remainder is unknown keeps looking at the other prefixes.
            final String[] prefixes = {"stateof", "unionterritoryof", "nationalcapitalterritoryof"};
            for (String prefix : prefixes) {
                if (key.startsWith(prefix)) {
                    mapped = REGION_ALIASES.get(key.substring(prefix.length()));
                    if (mapped != null) break;
                }
            }
        }
        // Null or unrecognized input ends here as "", which matches no REGION_TAGS key.
        return mapped == null ? "" : mapped;
    }

    /**
     * Builds an ordered, duplicate-free list: the region's tags when the region is known,
     * otherwise the detected language followed by "en" and "hi". With an unknown region and
     * detectedTag "hi", adding "hi", "en" and then "hi" again leaves [hi, en].
     */
    public static List<Entry> recommendations(String region, String detectedTag) {
        Set<String> ordered = new LinkedHashSet<>();
        String normalizedRegion = normalizeRegion(region);
        List<String> regionTags = REGION_TAGS.get(normalizedRegion);
        if (regionTags != null) ordered.addAll(regionTags);
        // The fallback runs only when no region list was found; a known region ignores detectedTag
        // entirely.
        if (ordered.isEmpty()) {
            String detected = canonicalTag(detectedTag);
            if (!detected.isEmpty()) ordered.add(detected);
            ordered.add("en");
            ordered.add("hi");
        }
        ArrayList<Entry> result = new ArrayList<>();
        // Each tag goes back through find so entries come out in set order; tags with no catalog
        // entry are skipped rather than failing.
        for (String tag : ordered) {
            Entry entry = find(tag);
            if (entry != null) result.add(entry);
        }
        return result;
    }

    /**
     * Keeps ALL's order and drops entries whose tag was selected; entries are compared by tag, not
     * identity, and a null list throws NullPointerException.
     */
    public static List<Entry> remainingAfter(List<Entry> selected) {
        Set<String> selectedTags = new LinkedHashSet<>();
        for (Entry entry : selected) selectedTags.add(entry.tag);
        ArrayList<Entry> out = new ArrayList<>();
        for (Entry entry : ALL) {
            if (!selectedTags.contains(entry.tag)) out.add(entry);
        }
        return out;
    }

    /**
     * Registering the canonical name in REGION_ALIASES lets normalizeRegion accept the canonical
     * spelling itself.
     */
    private static void region(String name, String... tags) {
        REGION_TAGS.put(name, Collections.unmodifiableList(Arrays.asList(tags)));
        REGION_ALIASES.put(regionKey(name), name);
    }

    /**
     * A later alias with the same key overwrites an earlier mapping.
     */
    private static void alias(String alias, String canonical) {
        REGION_ALIASES.put(regionKey(alias), canonical);
    }

    /**
     * Null becomes "", which no alias uses as a key.
     */
    private static String regionKey(String region) {
        if (region == null) return "";
        // Everything outside lowercase ASCII letters and digits is dropped, so "Jammu & Kashmir"
        // becomes "jammukashmir" while "Jammu and Kashmir" becomes "jammuandkashmir"; that is why
        // both spellings are registered.
        return region.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }
}
