package com.evvoro.app;

import android.content.Context;

/** City, state and country names as shown: in the selected UI script, like names are. */
final class KarmaRegionDisplayNames {
    private KarmaRegionDisplayNames() {
    }

    /**
     * Blank, "null" and "anonymous" give "". A known Indian region is shown under its current name
     * ("Orissa" as "Odisha"). Until a language pack is ready the Roman text is kept.
     */
    public static String forDisplay(Context context, String raw) {
        String clean = CreatorBioRules.normalize(raw);
        if (clean.equalsIgnoreCase("null") || clean.equalsIgnoreCase("anonymous")) return "";
        if (clean.isEmpty()) return "";
        String region = KarmaLanguageCatalog.normalizeRegion(clean);
        String name = region.isEmpty() ? clean : region;
        if (KarmaLocaleManager.isDownloadPending(context)) return name;
        return KarmaNameTransliterator.transliterateForLanguage(
                name, KarmaLocaleManager.selectedTag(context));
    }
}
