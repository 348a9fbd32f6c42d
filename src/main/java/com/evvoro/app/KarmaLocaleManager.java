/*
 * Persists the user's UI language choice in default shared preferences and applies it as the app
 * locale. A choice is stored in canonical catalog form together with a completion flag and a
 * download-pending flag. applySavedLocale reapplies the stored tag only when no language download
 * is pending. applyLocale uses the platform LocaleManager on API 33 and above and
 * AppCompatDelegate below that, skipping the call when the requested tag is already active.
 */
package com.evvoro.app;

import android.app.LocaleManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.LocaleList;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.preference.PreferenceManager;

import java.util.Objects;

public final class KarmaLocaleManager {
    public static final String PREF_SELECTED_LOCALE = "karma_ui_locale";
    public static final String PREF_SELECTION_COMPLETE = "karma_ui_locale_selected_v1";
    public static final String PREF_DOWNLOAD_PENDING = "karma_ui_locale_download_pending";

    private KarmaLocaleManager() { }

    /**
     * Always goes through the application context so every caller reads the same default
     * preferences file.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Stays true until rememberSelection stores a recognized tag.
     */
    public static boolean needsInitialSelection(Context context) {
        return !prefs(context).getBoolean(PREF_SELECTION_COMPLETE, false);
    }

    /**
     * While a download is pending the stored tag is kept but not applied.
     */
    public static void applySavedLocale(Context context) {
        String selected = selectedTag(context);
        if (!selected.isEmpty() && !isDownloadPending(context)) applyLocale(context, selected);
    }

    /**
     * The stored value is canonicalized again, so a tag the catalog no longer resolves reads back
     * as "".
     */
    public static String selectedTag(Context context) {
        return KarmaLanguageCatalog.canonicalTag(prefs(context).getString(PREF_SELECTED_LOCALE, ""));
    }

    public static boolean isDownloadPending(Context context) {
        return prefs(context).getBoolean(PREF_DOWNLOAD_PENDING, false);
    }

    public static void setDownloadPending(Context context, boolean pending) {
        prefs(context).edit().putBoolean(PREF_DOWNLOAD_PENDING, pending).apply();
    }

    /**
     * Unrecognized tags write nothing. Otherwise all three keys go into one editor, so they land
     * together; apply writes to disk asynchronously.
     */
    public static void rememberSelection(Context context, String languageTag, boolean downloadPending) {
        String canonical = KarmaLanguageCatalog.canonicalTag(languageTag);
        if (canonical.isEmpty()) return;
        prefs(context).edit()
                .putString(PREF_SELECTED_LOCALE, canonical)
                .putBoolean(PREF_SELECTION_COMPLETE, true)
                .putBoolean(PREF_DOWNLOAD_PENDING, downloadPending)
                .apply();
    }

    /**
     * Unrecognized tags are ignored. On API 33 and above the method returns after the platform
     * branch even if no LocaleManager was obtained.
     */
    public static void applyLocale(Context context, String languageTag) {
        String canonical = KarmaLanguageCatalog.canonicalTag(languageTag);
        if (canonical.isEmpty()) return;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            LocaleManager manager = context.getSystemService(LocaleManager.class);
            if (manager != null) {
                LocaleList requested = LocaleList.forLanguageTags(canonical);
                // Setting the locales only when they differ avoids a redundant configuration
                // update.
                if (!requested.equals(manager.getApplicationLocales())) {
                    manager.setApplicationLocales(requested);
                }
            }
            return;
        }
        // Older platforms: read and update the app-level locale list held in process.
        // No locale requested yet counts as an empty list.
        LocaleListCompat current = AppCompatDelegate.getApplicationLocales();
        // Compared case-insensitively against the full tag string, so an active "pa-Guru" list is
        // left alone.
        if (!canonical.equalsIgnoreCase(current.toLanguageTags())) {
            LocaleListCompat requested = LocaleListCompat.forLanguageTags(canonical);
            Objects.requireNonNull(requested);
            // Stores the new list and pushes it to active delegates together.
            AppCompatDelegate.setApplicationLocales(requested);
        }
    }
}
