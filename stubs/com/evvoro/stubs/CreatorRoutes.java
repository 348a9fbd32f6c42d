// Stands for the creator side of the app's REST backend (stubs/): the creator deck and search,
// creators' photos and videos, the video feed (deck and window) with views, likes, reports and
// comments, and creators' chunked media uploads (create, Content-Range chunks, complete) with their
// submission history.
package com.evvoro.stubs;

import com.evvoro.stubs.RestServer.ApiError;
import com.evvoro.stubs.State.Account;
import com.evvoro.stubs.State.Comment;
import com.evvoro.stubs.State.Photo;
import com.evvoro.stubs.State.Upload;
import com.evvoro.stubs.State.Video;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CreatorRoutes {
    static final int CHUNK_SIZE = 256 * 1024;
    private static final String UPLOADS = "createacc/creator-media-uploads/";
    private static final Pattern RANGE = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");

    private CreatorRoutes() {
    }

    static void register(RestServer s) {
        State st = s.state;
        s.route("POST profile/creators/", c -> {
            Account me = s.me(c);
            String query = c.str("query").toLowerCase(Locale.ROOT);
            List<Object> all = new ArrayList<>();
            for (Account a : feedCreators(st, me)) {
                if (!(a.name + " " + a.bio + " " + a.city).toLowerCase(Locale.ROOT).contains(query)) continue;
                Video v = st.videosOf(a, me).get(0);
                Map<String, Object> creator = deckCreator(st, a);
                creator.put("video", Json.obj("thumbnail_url", v.url("-thumb.jpg"), "preview_url", v.url(".mp4"),
                        "playback_url", v.url(".mp4"), "duration_seconds", v.duration, "width", v.width, "height", v.height));
                all.add(creator);
            }
            return page(all, c, "creators", 12);
        });
        s.route("POST profile/creators/media/", c -> {
            Account me = s.me(c);
            Account a = st.account(c.need("creator_id"));
            if (a == null || !a.creator) throw new ApiError(404, "no such creator");
            List<Object> items = new ArrayList<>();
            if ("photo".equals(c.str("type"))) {
                for (Photo p : st.photosOf(a)) {
                    items.add(Json.obj("id", p.id, "thumbnail_url", p.url("-thumb.jpg"), "image_url", p.url(".jpg"), "caption", p.caption));
                }
            } else if ("video".equals(c.str("type"))) {
                for (Video v : st.videosOf(a, me)) {
                    items.add(Json.obj("id", v.id, "thumbnail_url", v.url("-thumb.jpg"), "playback_url", v.url(".mp4"), "title", v.title));
                }
            } else {
                throw new ApiError(400, "type must be photo or video");
            }
            return page(items, c, "items", 12);
        });
        s.route("POST profile/videos/deck/", c -> {
            Account me = s.me(c);
            List<Object> all = new ArrayList<>();
            for (Account a : feedCreators(st, me)) {
                // Each creator opens on the first video this viewer has not seen yet.
                List<Video> list = st.videosOf(a, me);
                Video first = list.stream().filter(v -> !v.views.contains(me.id)).findFirst().orElse(list.get(0));
                Map<String, Object> m = deckCreator(st, a);
                m.put("initial_video", video(st, first, me));
                all.add(m);
            }
            // After the last page the deck goes round again from the start.
            Map<String, Object> page = page(all, c, "creators", 10);
            boolean round = !all.isEmpty() && !(Boolean) page.get("has_more");
            page.put("next_starts_new_round", round);
            if (round) {
                page.put("has_more", true);
                page.put("next_cursor", "0");
            }
            return page;
        });
        s.route("POST profile/videos/window/", c -> {
            Account me = s.me(c);
            Account a = st.account(c.need("creator_id"));
            if (a == null || !a.creator) throw new ApiError(404, "no such creator");
            List<Object> items = new ArrayList<>();
            int anchor = 0;
            for (Video v : st.videosOf(a, me)) {
                if (items.size() >= c.num("limit", 50)) break;
                if (v.id == c.num("anchor_video_id", 0)) anchor = items.size();
                items.add(video(st, v, me));
            }
            return Json.obj("items", items, "anchor_index", anchor, "creator", deckCreator(st, a));
        });
        s.route("POST profile/videos/views/", c -> {
            Account me = s.me(c);
            int counted = 0;
            for (Object id : c.list("video_ids")) {
                Video v = st.videos.get(toLong(id));
                if (v != null && v.views.add(me.id)) counted++;
            }
            return Json.obj("status", "success", "counted", counted);
        });
        s.route("POST profile/videos/like/", c -> {
            Account me = s.me(c);
            Video v = video(st, c);
            if (c.bool("liked")) v.likes.add(me.id);
            else v.likes.remove(me.id);
            return Json.obj("liked", v.likes.contains(me.id), "like_count", v.likes.size());
        });
        s.route("POST profile/videos/report/", c -> {
            Account me = s.me(c);
            Video v = video(st, c);
            if (!Arrays.asList("sexual", "harassment", "violence", "spam", "impersonation", "other").contains(c.str("reason"))) {
                throw new ApiError(400, "unknown reason");
            }
            me.reportedVideos.add(v.id);
            return Json.obj("status", "success");
        });
        s.route("POST profile/videos/comments/", c -> {
            Account me = s.me(c);
            Video v = video(st, c);
            List<Object> list = new ArrayList<>();
            List<Comment> all = comments(st, v);
            for (int k = all.size() - 1; k >= 0; k--) list.add(comment(st, all.get(k), me));
            Map<String, Object> page = page(list, c, "comments", 30);
            page.put("comment_count", all.size());
            return page;
        });
        s.route("POST profile/videos/comments/create/", c -> {
            Account me = s.me(c);
            Video v = video(st, c);
            String body = c.str("body");
            if (body.isEmpty() || body.codePointCount(0, body.length()) > 500) throw new ApiError(400, "body must be 1 to 500 characters");
            Comment k = new Comment();
            k.id = st.nextId();
            k.video = v.id;
            k.author = me.id;
            k.body = body;
            st.comments.put(k.id, k);
            return Json.obj("comment", comment(st, k, me), "comment_count", comments(st, v).size());
        });
        // The video's creator hides any comment on it; an author deletes their own.
        s.route("POST profile/videos/comments/hide/", c -> removeComment(st, s.me(c), c, true));
        s.route("POST profile/videos/comments/delete/", c -> removeComment(st, s.me(c), c, false));
        s.route("POST " + UPLOADS, c -> createUpload(st, s.me(c), c));
        s.route("PUT " + UPLOADS + "*/chunk/", c -> chunk(upload(st, s.me(c), c.arg), c));
        s.route("POST " + UPLOADS + "*/complete/", c -> complete(st, upload(st, s.me(c), c.arg)));
        // The creator's completed uploads, newest first: complete files them on the profile at once, so approved.
        s.route("GET createacc/creator-media-submissions/", c -> {
            Account me = s.me(c);
            List<Object> submissions = new ArrayList<>();
            for (Upload u : st.uploads.values()) {
                if (u.owner == me.id && "complete".equals(u.state)) {
                    submissions.add(0, Json.obj("state", "approved", "media_type", u.mediaType, "title", u.title));
                }
            }
            return Json.obj("submissions", submissions);
        });
    }

    /** Creators with at least one video this viewer hasn't reported, neither side blocked. */
    private static List<Account> feedCreators(State st, Account me) {
        List<Account> list = new ArrayList<>();
        for (Account a : st.accounts.values()) {
            if (a.creator && a != me && a.deletionAt == 0 && !st.blockedEitherWay(me, a) && !st.videosOf(a, me).isEmpty()) list.add(a);
        }
        return list;
    }

    /** One page of items by offset: the cursor is the next offset. */
    private static Map<String, Object> page(List<Object> all, RestServer.Call c, String key, int defaultLimit) {
        int from = (int) Math.min(all.size(), Math.max(0, c.num("cursor", 0)));
        int to = (int) Math.min(all.size(), from + Math.max(1, c.num("limit", defaultLimit)));
        boolean more = to < all.size();
        return Json.obj(key, new ArrayList<>(all.subList(from, to)), "next_cursor", more ? String.valueOf(to) : "", "has_more", more);
    }

    private static Map<String, Object> deckCreator(State st, Account a) {
        return st.presence(a, Json.obj("profile_id", String.valueOf(a.id), "creator_name", a.name, "profile_image_url", a.pic(),
                "bio", a.bio, "youtube_channel_url", a.youtube, "is_available", a.available, "online", st.online(a),
                "video_enabled", a.videoEnabled));
    }

    private static Map<String, Object> video(State st, Video v, Account me) {
        return Json.obj("id", v.id, "title", v.title, "thumbnail_url", v.url("-thumb.jpg"), "playback_url", v.url(".mp4"),
                "fallback_mp4_url", v.url(".mp4"), "duration_seconds", v.duration, "width", v.width, "height", v.height,
                "liked", v.likes.contains(me.id), "like_count", v.likes.size(), "comment_count", comments(st, v).size(),
                "viewed", v.views.contains(me.id));
    }

    private static Video video(State st, RestServer.Call c) {
        Video v = st.videos.get(c.num("video_id", 0));
        if (v == null) throw new ApiError(404, "no such video");
        return v;
    }

    private static long toLong(Object id) {
        try {
            return Long.parseLong(String.valueOf(id));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<Comment> comments(State st, Video v) {
        List<Comment> list = new ArrayList<>();
        for (Comment k : st.comments.values()) if (k.video == v.id && !k.removed) list.add(k);
        return list;
    }

    private static Map<String, Object> comment(State st, Comment k, Account me) {
        Account author = st.accounts.get(k.author);
        return Json.obj("id", k.id, "author_name", author.name, "author_image_url", author.pic(), "body", k.body,
                "can_delete", k.author == me.id, "can_hide", st.videos.get(k.video).creator == me.id);
    }

    private static Map<String, Object> removeComment(State st, Account me, RestServer.Call c, boolean hide) {
        Comment k = st.comments.get(c.num("comment_id", 0));
        if (k == null || k.removed) throw new ApiError(404, "no such comment");
        Video v = st.videos.get(k.video);
        if ((hide ? v.creator : k.author) != me.id) throw new ApiError(403, hide ? "only the video's creator hides" : "only the author deletes");
        k.removed = true;
        return Json.obj("comment_count", comments(st, v).size());
    }

    private static Map<String, Object> uploadJson(Upload u) {
        return Json.obj("upload_id", u.id, "state", u.state, "next_offset", (long) u.data.size(), "chunk_size", CHUNK_SIZE);
    }

    private static Map<String, Object> createUpload(State st, Account me, RestServer.Call c) {
        if (!me.creator) throw new ApiError(403, "only creators upload media");
        String key = c.need("idempotency_key");
        for (Upload u : st.uploads.values()) if (u.owner == me.id && key.equals(u.key)) return uploadJson(u);
        Upload u = new Upload();
        u.mediaType = c.str("media_type");
        if (!u.mediaType.equals("photo") && !u.mediaType.equals("video")) throw new ApiError(400, "media_type must be photo or video");
        u.size = c.num("size_bytes", 0);
        if (u.size <= 0 || u.size > 200L << 20) throw new ApiError(400, "size_bytes must be 1 byte to 200 MiB");
        u.sha256 = c.str("sha256").toLowerCase(Locale.ROOT);
        if (!u.sha256.matches("[0-9a-f]{64}")) throw new ApiError(400, "sha256 must be 64 hex digits");
        u.id = "up" + st.nextId();
        u.key = key;
        u.owner = me.id;
        u.filename = c.str("filename");
        u.contentType = c.str("content_type");
        u.title = c.str("title");
        u.caption = c.str("caption");
        st.uploads.put(u.id, u);
        return uploadJson(u);
    }

    private static Upload upload(State st, Account me, String id) {
        Upload u = st.uploads.get(id);
        if (u == null || u.owner != me.id) throw new ApiError(404, "no such upload");
        return u;
    }

    /** Appends a chunk that starts where the stored bytes end; any other start is a 409. */
    private static Map<String, Object> chunk(Upload u, RestServer.Call c) {
        Matcher m = RANGE.matcher(c.header("Content-Range"));
        if (!m.matches() || Long.parseLong(m.group(3)) != u.size) throw new ApiError(400, "bad Content-Range");
        long from = Long.parseLong(m.group(1)), to = Long.parseLong(m.group(2));
        if (from != u.data.size() || "complete".equals(u.state)) {
            throw new ApiError(409, Json.obj("message", "expected offset " + u.data.size(), "next_offset", (long) u.data.size()));
        }
        if (to - from + 1 != c.raw.length || to >= u.size) throw new ApiError(400, "Content-Range does not match the body");
        u.data.writeBytes(c.raw);
        return Json.obj("next_offset", (long) u.data.size());
    }

    /** Checks size and checksum, then files the bytes as the creator's new photo or video. */
    private static Map<String, Object> complete(State st, Upload u) throws Exception {
        if ("complete".equals(u.state)) return uploadJson(u);
        if (u.data.size() != u.size) {
            throw new ApiError(409, Json.obj("message", "upload is incomplete", "next_offset", (long) u.data.size()));
        }
        byte[] data = u.data.toByteArray();
        if (!HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data)).equals(u.sha256)) {
            throw new ApiError(400, Json.obj("message", "checksum mismatch", "retryable", false));
        }
        String type = u.contentType.isEmpty() ? (u.mediaType.equals("photo") ? "image/jpeg" : "video/mp4") : u.contentType;
        if (u.mediaType.equals("photo")) {
            Photo p = st.addPhoto(u.owner, u.caption.isEmpty() ? u.title : u.caption);
            st.media.put(p.url(".jpg"), data, type);
            st.media.put(p.url("-thumb.jpg"), data, type);
        } else {
            Video v = st.addVideo(u.owner, u.title, mp4Seconds(data));
            st.media.put(v.url(".mp4"), data, type);
            st.media.placeholder(v.url("-thumb.jpg"));
        }
        u.state = "complete";
        return uploadJson(u);
    }

    /** The duration in the MP4's movie header (mvhd), in whole seconds; 0 when there is none. */
    static int mp4Seconds(byte[] data) {
        for (int k = 4; k + 32 < data.length; k++) {
            if (data[k] != 'm' || data[k + 1] != 'v' || data[k + 2] != 'h' || data[k + 3] != 'd') continue;
            ByteBuffer b = ByteBuffer.wrap(data, k + 4, data.length - k - 4);
            int version = b.get() & 0xff;
            b.position(b.position() + 3 + (version == 1 ? 16 : 8));
            long scale = b.getInt() & 0xffffffffL;
            long duration = version == 1 ? b.getLong() : b.getInt() & 0xffffffffL;
            return scale == 0 ? 0 : (int) (duration / scale);
        }
        return 0;
    }
}
