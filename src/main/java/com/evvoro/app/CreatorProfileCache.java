/*
 * Keeps a small on-device cache of creator profiles in a private SharedPreferences file, one entry
 * per viewer and creator pair. write first reduces the incoming profile to a bounded copy through
 * sanitizedCopy and wraps it with a format version and a save time. While storing it, write also
 * drops expired or unreadable entries and all but the 32 newest. read checks the same version, the
 * 30-day age limit and the creator id before returning a copy, and deletes any entry that fails.
 * All paths address entries through entryKey, and an empty key means nothing is read or stored.
 */
package com.evvoro.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class CreatorProfileCache {
    private static final String PREFERENCES = "karma_creator_profile_cache_v1";
    private static final String ENTRY_PREFIX = "profile:";
    private static final int FORMAT_VERSION = 1;
    /**
     * Thirty days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000. The long literals
     * keep the product from overflowing int.
     */
    private static final long MAX_AGE_MS = 30L * 24L * 60L * 60L * 1000L;
    private static final int MAX_ENTRIES = 32;
    /**
     * Limit on the whole encoded entry, envelope included, counted in chars of the JSON string
     * (16,384).
     */
    private static final int MAX_ENCODED_CHARS = 16 * 1024;

    private CreatorProfileCache() { }

    /**
     * Builds keys like "profile:<viewer>:<creator>" from the normalized ids. If either id
     * normalizes to empty it returns "", which read, write and remove treat as no entry.
     */
    public static String entryKey(String viewerUserId, String creatorUserId) {
        String viewer = FriendStateCodec.normalizeId(viewerUserId);
        String creator = FriendStateCodec.normalizeId(creatorUserId);
        if (viewer.isEmpty() || creator.isEmpty()) return "";
        return ENTRY_PREFIX + viewer + ":" + creator;
    }

    public static JSONObject read(Context context, String viewerUserId, String creatorUserId) {
        String key = entryKey(viewerUserId, creatorUserId);
        if (key.isEmpty()) return null;
        SharedPreferences preferences = preferences(context);
        String encoded = preferences.getString(key, "");
        if (encoded == null || encoded.isEmpty()) return null;
        try {
            JSONObject root = new JSONObject(encoded);
            long savedAt = root.optLong("saved_at", 0L);
            // An entry from another format version, without a positive saved_at, or older than
            // MAX_AGE_MS is deleted on sight. For example, one saved 31 days ago fails the age
            // test.
            if (root.optInt("version", 0) != FORMAT_VERSION || savedAt <= 0L
                    || System.currentTimeMillis() - savedAt > MAX_AGE_MS) {
                preferences.edit().remove(key).apply();
                return null;
            }
            JSONObject profile = root.optJSONObject("profile");
            // An entry whose stored profile is missing or belongs to a different creator than the
            // one requested is removed rather than returned.
            if (profile == null
                    || !FriendStateCodec.normalizeId(profile.optString("user_id", ""))
                            .equals(FriendStateCodec.normalizeId(creatorUserId))) {
                preferences.edit().remove(key).apply();
                return null;
            }
            // Returns a separate object parsed from the profile's text, detached from the envelope
            // that was read.
            return new JSONObject(profile.toString());
        } catch (Exception ignored) {
            // Unparseable JSON ends up here, and the broken entry is deleted so later reads don't
            // parse it again.
            preferences.edit().remove(key).apply();
            return null;
        }
    }

    /**
     * Synchronized together with remove on the class lock, so two writes can't interleave their
     * read, prune and store passes over the same file.
     */
    public static synchronized void write(
            Context context,
            String viewerUserId,
            String creatorUserId,
            JSONObject profile) {
        String key = entryKey(viewerUserId, creatorUserId);
        JSONObject sanitized = sanitizedCopy(creatorUserId, profile);
        // Sanitizing runs before the key check. A rejected profile or an empty key makes the call
        // delete any existing entry for the pair instead of storing one.
        if (key.isEmpty() || sanitized == null) {
            remove(context, viewerUserId, creatorUserId);
            return;
        }
        // If anything throws before editor.apply(), the catch below swallows it and nothing is
        // written.
        try {
            long now = System.currentTimeMillis();
            JSONObject entry = new JSONObject()
                    .put("version", FORMAT_VERSION)
                    .put("saved_at", now)
                    .put("profile", sanitized);
            String encoded = entry.toString();
            // An entry longer than 16,384 chars is not stored, and no pruning runs.
            if (encoded.length() > MAX_ENCODED_CHARS) return;

            SharedPreferences preferences = preferences(context);
            // The new value and all removals go through this one editor, so the apply() at the end
            // applies them together.
            SharedPreferences.Editor editor = preferences.edit().putString(key, encoded);
            ArrayList<CacheStamp> stamps = new ArrayList<>();
            for (Map.Entry<String, ?> stored : preferences.getAll().entrySet()) {
                String storedKey = stored.getKey();
                // Only profile entries are considered. The entry being written is skipped here and
                // ranked below with the current time.
                if (!storedKey.startsWith(ENTRY_PREFIX) || storedKey.equals(key)) continue;
                // A non-string value under the prefix cannot be parsed, so it is removed.
                if (!(stored.getValue() instanceof String)) {
                    editor.remove(storedKey);
                    continue;
                }
                try {
                    long saved = new JSONObject((String) stored.getValue()).optLong("saved_at", 0L);
                    // Other entries that have expired, lack a positive saved_at or fail to parse
                    // are removed now rather than waiting for a read of them.
                    if (saved <= 0L || now - saved > MAX_AGE_MS) {
                        editor.remove(storedKey);
                    } else {
                        stamps.add(new CacheStamp(storedKey, saved));
                    }
                } catch (Exception ignored) {
                    editor.remove(storedKey);
                }
            }
            // The new entry carries the current time, so it ranks ahead of every entry saved
            // earlier.
            stamps.add(new CacheStamp(key, now));
            // Newest entries first; everything past MAX_ENTRIES is evicted.
            stamps.sort(Comparator.<CacheStamp>comparingLong(new CacheStampToLongFunction()).reversed());
            // With 40 ranked stamps, indices 32 to 39 (the eight oldest) are removed, which leaves
            // 32 entries.
            for (int index = MAX_ENTRIES; index < stamps.size(); index++) {
                editor.remove(stamps.get(index).key);
            }
            editor.apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes only this pair's entry. An empty key leaves storage untouched.
     */
    public static synchronized void remove(Context context, String viewerUserId, String creatorUserId) {
        String key = entryKey(viewerUserId, creatorUserId);
        if (!key.isEmpty()) preferences(context).edit().remove(key).apply();
    }

    /**
     * Returns a whitelisted copy with every field bounded. It returns null when the profile isn't
     * flagged is_creator, the expected id is empty, user_id differs from the normalized
     * creatorUserId, or the creator object is missing.
     */
    public static JSONObject sanitizedCopy(String creatorUserId, JSONObject profile) {
        if (profile == null || !profile.optBoolean("is_creator", false)) return null;
        String expected = FriendStateCodec.normalizeId(creatorUserId);
        String actual = FriendStateCodec.normalizeId(profile.optString("user_id", ""));
        JSONObject creator = profile.optJSONObject("creator");
        if (expected.isEmpty() || !expected.equals(actual) || creator == null) return null;
        try {
            JSONObject result = new JSONObject()
                    .put("user_id", actual)
                    .put("is_creator", true);
            // Age is kept only within 18 to 120. A missing age reads as -1 and is left out.
            int age = profile.optInt("age", -1);
            if (age >= 18 && age <= 120) result.put("age", age);
            result.put("state", boundedText(profile.optString("state", ""), 100));
            result.put("city", boundedText(profile.optString("city", ""), 100));
            // Pricing is copied only if the source has it. A missing audio or video rate becomes 6
            // or 18, and every rate is clamped to 0 to 10,000.
            JSONObject rates = profile.optJSONObject("call_pricing");
            if (rates != null) {
                result.put("call_pricing", new JSONObject()
                        .put("audio", boundedInt(rates.optInt("audio", 6), 0, 10000))
                        .put("video", boundedInt(rates.optInt("video", 18), 0, 10000)));
            }
            result.put("creator", new JSONObject()
                    .put("display_name", boundedText(creator.optString("display_name", ""), 120))
                    .put("bio", boundedText(creator.optString("bio", ""), 500))
                    .put("youtube_channel_url", boundedText(creator.optString("youtube_channel_url", ""), 500))
                    .put("languages", boundedNames(creator.optJSONArray("languages")))
                    .put("categories", boundedNames(creator.optJSONArray("categories")))
                    .put("photo_count", boundedInt(creator.optInt("photo_count", 0), 0, 10000))
                    .put("video_count", boundedInt(creator.optInt("video_count", 0), 0, 10000)));
            return result;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static SharedPreferences preferences(Context context) {
        // Uses the application context, so callers may pass any Context and still reach the same
        // private file.
        return context.getApplicationContext().getSharedPreferences(
                PREFERENCES,
                Context.MODE_PRIVATE);
    }

    private static String boundedText(String value, int maxLength) {
        // Null becomes empty, and trimming happens before the length check. For example, a
        // 130-char display name keeps only its first 120 chars.
        String text = value == null ? "" : value.trim();
        return text.length() <= maxLength ? text : text.substring(0, maxLength);
    }

    private static int boundedInt(int value, int minimum, int maximum) {
        // Clamps into [minimum, maximum]. For example, 20,000 becomes 10,000 and -5 becomes 0.
        return Math.max(minimum, Math.min(maximum, value));
    }

    private static JSONArray boundedNames(JSONArray source) {
        JSONArray result = new JSONArray();
        if (source == null) return result;
        // Keeps at most 12 names, each trimmed and cut to 60 chars. Blank entries are skipped and
        // don't count toward the 12, so later entries can still fill the list.
        for (int index = 0; index < source.length() && result.length() < 12; index++) {
            String value = boundedText(source.optString(index, ""), 60);
            if (!value.isEmpty()) result.put(value);
        }
        return result;
    }

    static long savedAtOf(CacheStamp stamp) {
        return stamp.savedAt;
    }

    /**
     * Pairs a preference key with its save time so write can rank entries by age and evict the
     * oldest keys.
     */
    public static final class CacheStamp {
        final String key;
        final long savedAt;

        public CacheStamp(String key, long savedAt) {
            this.key = key;
            this.savedAt = savedAt;
        }
    }
}
