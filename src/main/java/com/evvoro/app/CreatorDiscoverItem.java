/*
 * Immutable record of one discovered creator, holding media links, status flags and a width and
 * height. Every value is stored exactly as passed, with no trimming, null replacement or range
 * checks. Callers without presence data use the nine-argument constructor, which forwards to the
 * full one.
 */
package com.evvoro.app;

final class CreatorDiscoverItem
{
    final String profileId;
    final String creatorName;
    final String thumbnailUrl;
    final String previewUrl;
    final String playbackUrl;
    final String youtubeChannelUrl;
    final boolean available;
    final boolean online;
    final boolean recentlyActive;
    final boolean callableNow;
    final int width;
    final int height;

    /**
     * Shorter form for callers without presence data: online, recentlyActive and callableNow are
     * all set to false, and the other nine values pass through unchanged.
     */
    public CreatorDiscoverItem(String profileId,
                               String creatorName,
                               String thumbnailUrl,
                               String previewUrl,
                               String playbackUrl,
                               String youtubeChannelUrl,
                               boolean available,
                               int width,
                               int height)
    {
        this(profileId, creatorName, thumbnailUrl, previewUrl, playbackUrl, youtubeChannelUrl, available, false, false, false, width, height);
    }

    public CreatorDiscoverItem(String profileId,
                               String creatorName,
                               String thumbnailUrl,
                               String previewUrl,
                               String playbackUrl,
                               String youtubeChannelUrl,
                               boolean available,
                               boolean online,
                               boolean recentlyActive,
                               boolean callableNow,
                               int width,
                               int height)
    {
        // Plain field copies: null strings stay null and width or height may be zero or negative,
        // so anything reading them has to check them itself.
        this.profileId = profileId;
        this.creatorName = creatorName;
        this.thumbnailUrl = thumbnailUrl;
        this.previewUrl = previewUrl;
        this.playbackUrl = playbackUrl;
        this.youtubeChannelUrl = youtubeChannelUrl;
        this.available = available;
        this.online = online;
        this.recentlyActive = recentlyActive;
        this.callableNow = callableNow;
        this.width = width;
        this.height = height;
    }
}
