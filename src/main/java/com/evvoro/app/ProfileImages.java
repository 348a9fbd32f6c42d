package com.evvoro.app;

import android.net.Uri;

/**
 * Profile photo URLs. Every user has a public avatar under the media host; a stored photo URL is
 * used only when KarmaMediaUrls trusts it.
 */
final class ProfileImages {
    static final String AVATAR_BASE = "https://api.mediahub.example/createacc/avatar/";

    private ProfileImages() {
    }

    /** "42" gives AVATAR_BASE + "42/". An id that is not a positive number gives "". */
    public static String publicAvatarUrl(String userId) {
        String id = userId == null ? "" : userId.trim();
        return ParseUtils.toInt(id, 0) > 0 && id.matches("\\d+") ? AVATAR_BASE + id + "/" : "";
    }

    public static boolean hasUsableProfileUrl(String url) {
        return KarmaMediaUrls.isTrusted(url);
    }

    /** The stored photo when it is usable, otherwise the user's public avatar. */
    public static String preferredProfileUrl(String storedUrl, String userId) {
        return hasUsableProfileUrl(storedUrl) ? storedUrl.trim() : publicAvatarUrl(userId);
    }

    /** The same choice for another user's display image from a directory row. */
    public static String preferredDisplayUrl(String displayUrl, String userId) {
        return preferredProfileUrl(displayUrl, userId);
    }

    /**
     * Adds or replaces the "v" query parameter so Glide and HTTP caches fetch a new upload. A URL
     * outside the media host gives "", as does a blank one.
     */
    public static String withCacheVersion(String url, long version) {
        if (!hasUsableProfileUrl(url)) return "";
        Uri uri = Uri.parse(url.trim());
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if ("v".equals(name)) continue;
            for (String value : uri.getQueryParameters(name)) builder.appendQueryParameter(name, value);
        }
        return builder.appendQueryParameter("v", String.valueOf(version)).build().toString();
    }
}
