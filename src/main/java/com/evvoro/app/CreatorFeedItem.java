/*
 * Holds one creator row for the feed: profile text and flags, plus a mutable video list that
 * starts with the initial video and a current index into that list. The constructors trim every
 * string field and replace nulls, so these fields never hold null. currentVideo clamps and stores
 * currentVideoIndex, so an index left past the end after the list shrinks is corrected on read.
 */
package com.evvoro.app;

import java.util.ArrayList;
import java.util.List;

final class CreatorFeedItem
{
    final String profileId;
    final String creatorName;
    final String profileImageUrl;
    final String bio;
    final String youtubeChannelUrl;
    final boolean available;
    final boolean online;
    final boolean recentlyActive;
    final boolean callableNow;
    final boolean videoEnabled;
    /**
     * 0 when no initial video was given; indexOfVideo treats ids of 0 or below as absent.
     */
    final long initialVideoId;
    final List<CreatorVideoItem> videos = new ArrayList<>();
    /**
     * Mutable, and rewritten by the feed adapter's holder on page changes and video removal;
     * nothing range-checks it when it is set.
     */
    int currentVideoIndex;
    boolean windowLoading;
    boolean windowLoaded;

    public CreatorFeedItem(String profileId, String creatorName, String profileImageUrl,
                           String bio, boolean available, boolean online, boolean videoEnabled,
                           CreatorVideoItem initialVideo)
    {
        // Short form: no YouTube link, recentlyActive false, and callableNow true only when the
        // creator is both available and online.
        this(profileId, creatorName, profileImageUrl, bio, "", available, online, false,
                available && online, videoEnabled, initialVideo);
    }

    public CreatorFeedItem(String profileId, String creatorName, String profileImageUrl,
                           String bio, String youtubeChannelUrl, boolean available, boolean online,
                           boolean recentlyActive, boolean callableNow, boolean videoEnabled,
                           CreatorVideoItem initialVideo)
    {
        this.profileId = profileId == null ? "" : profileId.trim();
        this.creatorName = creatorName == null ? "Creator" : creatorName.trim();
        this.profileImageUrl = profileImageUrl == null ? "" : profileImageUrl.trim();
        this.bio = bio == null ? "" : bio.trim();
        this.youtubeChannelUrl = youtubeChannelUrl == null ? "" : youtubeChannelUrl.trim();
        this.available = available;
        this.online = online;
        this.recentlyActive = recentlyActive;
        this.callableNow = callableNow;
        this.videoEnabled = videoEnabled;
        this.initialVideoId = initialVideo == null ? 0L : initialVideo.id;
        if(initialVideo != null) videos.add(initialVideo);
    }

    /**
     * Linear scan for the first matching id that skips null entries. A null list or an id of 0 or
     * less returns -1, which lets 0 stand for "no video".
     */
    public static int indexOfVideo(List<CreatorVideoItem> videos, long videoId)
    {
        if(videos == null || videoId <= 0L) return -1;
        for(int i = 0; i < videos.size(); i++)
        {
            CreatorVideoItem video = videos.get(i);
            if(video != null && video.id == videoId) return i;
        }
        return -1;
    }

    /**
     * Clamps currentVideoIndex into range and writes it back before reading; example: index 4 with
     * 2 videos becomes 1. An empty list returns null and leaves the index unchanged.
     */
    public CreatorVideoItem currentVideo()
    {
        if(videos.isEmpty()) return null;
        currentVideoIndex = Math.max(0, Math.min(currentVideoIndex, videos.size() - 1));
        return videos.get(currentVideoIndex);
    }
}
