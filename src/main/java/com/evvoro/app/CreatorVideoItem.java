package com.evvoro.app;

import java.util.Locale;
import java.util.regex.Pattern;

final class CreatorVideoItem {
    final long id;
    final String title;
    final String thumbnailUrl;
    final String playbackUrl;
    final String fallbackUrl;
    final int durationSeconds;
    final int width;
    final int height;
    boolean liked;
    int likeCount;
    int commentCount;
    boolean viewed;

    public CreatorVideoItem(long id, String title, String thumbnailUrl, String playbackUrl,
                            String fallbackUrl, int durationSeconds, int width, int height,
                            boolean liked, int likeCount, int commentCount, boolean viewed) {
        this.id = id;
        this.title = clean(title);
        this.thumbnailUrl = clean(thumbnailUrl);
        this.playbackUrl = clean(playbackUrl);
        this.fallbackUrl = clean(fallbackUrl);
        this.durationSeconds = Math.max(0, durationSeconds);
        this.width = Math.max(0, width);
        this.height = Math.max(0, height);
        this.liked = liked;
        this.likeCount = Math.max(0, likeCount);
        this.commentCount = Math.max(0, commentCount);
        this.viewed = viewed;
    }

    private static String clean(String value) {
        return value == null ? "" : value.trim();
    }

    public String playableUrl() {
        // If playbackUrl is empty, the fallback is returned, which may itself be empty.
        return playbackUrl.isEmpty() ? fallbackUrl : playbackUrl;
    }

    public String visibleCaption(String creatorName) {
        if (title.isEmpty()) return "";
        // Matching uses the lowercased title, and matches() must cover the whole string. So "Video
        // 12" is hidden, while "my video 12" is shown.
        final String normalizedTitle = title.toLowerCase(Locale.ROOT).trim();
        final String normalizedCreator = clean(creatorName).toLowerCase(Locale.ROOT);
        // Placeholder titles such as "moment 6" or "video latest" are hidden.
        if (normalizedTitle.matches(".*\\bmoment\\s*\\d+\\s*$")
                || normalizedTitle.matches("video\\s*(latest|old|middle|\\d+)")) {
            return "";
        }
        // When a creator name is given, a title made of that name followed by "moment" and a
        // number is also hidden. Pattern.quote makes any special characters in the name match
        // literally.
        if (!normalizedCreator.isEmpty()
                && normalizedTitle.matches(Pattern.quote(normalizedCreator) + "\\s+moment\\s*\\d+")) {
            return "";
        }
        // Any other title is returned in its original case.
        return title;
    }
}
