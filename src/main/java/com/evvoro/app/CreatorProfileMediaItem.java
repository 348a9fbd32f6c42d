/*
 * Immutable value for one photo or video in a creator profile strip. Only creatorId is normalized
 * (trimmed, with null turned into ""), while title and both URLs are stored exactly as passed.
 */
package com.evvoro.app;

final class CreatorProfileMediaItem {
    final long id;
    final String creatorId;
    final boolean video;
    final String title;
    final String thumbnailUrl;
    final String mediaUrl;

    public CreatorProfileMediaItem(long id, String creatorId, boolean video, String title,
                                   String thumbnailUrl, String mediaUrl) {
        this.id = id;
        this.creatorId = creatorId == null ? "" : creatorId.trim();
        this.video = video;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
        this.mediaUrl = mediaUrl;
    }
}
