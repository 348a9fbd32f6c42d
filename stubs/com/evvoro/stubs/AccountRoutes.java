// Stands for the account side of the app's REST backend (stubs/): device lookup and sign-up,
// profiles and their edits, photo upload, deletion, heartbeat, DND status, health, crash reports,
// feedback, abuse reports, ratings and blocks, the creator directory (recommend8), earnings
// analysis and friends.
package com.evvoro.stubs;

import com.evvoro.stubs.RestServer.ApiError;
import com.evvoro.stubs.State.Account;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(RestServer s) {
        State st = s.state;
        s.route("POST createacc/checknofree/", c -> {
            // A stored token finds its account first; otherwise the device id does.
            String device = c.str("android_id");
            Account a = st.byToken.get(c.str("hiddentoken"));
            if (a == null && !device.isEmpty()) a = st.byDevice.get(device);
            if (a == null || a.deletionAt > 0 && a.deletionAt <= State.now()) return Json.obj("message", "new");
            if (!device.isEmpty() && !device.equals(a.androidId)) {
                st.byDevice.put(device, a);
                a.androidId = device;
            }
            a.lastActive = State.now();
            Map<String, Object> m = st.person(a);
            m.put("message", "old");
            m.put("token", a.token);
            m.put("is_agent", false);
            return m;
        });
        s.route("POST createacc/createaccand10/", c -> {
            // Signing up again on a known device recovers its account; a new one gets the bonus.
            String device = c.need("android_id");
            Account a = st.byDevice.get(device);
            boolean recovered = a != null;
            if (!recovered) {
                a = st.create(device, c.str("username").isEmpty() ? "Anonymous" : c.str("username"));
                if (!c.str("country").isEmpty()) a.country = c.str("country");
                a.gender = c.str("gender");
                a.offered += State.SIGNUP_BONUS;
                st.ledger(a, State.SIGNUP_BONUS, "signup bonus", "success");
            }
            Map<String, Object> m = st.person(a);
            m.put("message", "ok");
            m.put("token", a.token);
            m.put("recovered_existing", recovered);
            m.put("bonus_awarded", !recovered);
            m.put("bonus_amount", recovered ? "0" : State.amount(State.SIGNUP_BONUS));
            m.put("is_agent", false);
            return m;
        });
        s.route("POST profile/buddy1/", c -> {
            Account me = s.me(c);
            Account b = st.account(c.need("buddy_id"));
            if (b == null) throw new ApiError(404, "no such user");
            Map<String, Object> m = st.presence(b, st.person(b));
            m.put("state", b.region);
            if (b.age > 0) m.put("age", b.age);
            if (b.creator) {
                m.put("creator", Json.obj("display_name", b.name, "bio", b.bio, "languages", b.languages,
                        "categories", b.categories, "youtube_channel_url", b.youtube,
                        "photo_count", st.photosOf(b).size(), "video_count", st.videosOf(b, me).size(),
                        "media_submission_enabled", b == me));
            }
            return m;
        });
        s.route("POST createacc/editprofileimei1/", c -> {
            Account me = s.me(c);
            me.name = c.need("new_profilename");
            // A verified gender stays as verified.
            if (!me.genderVerified && !c.str("gender").isEmpty()) me.gender = c.str("gender");
            me.city = c.str("city");
            if (!c.str("video_enabled").isEmpty()) me.videoEnabled = c.bool("video_enabled");
            return Json.obj("message", "successful", "gender", me.gender, "gender_verified", me.genderVerified,
                    "is_creator", me.creator, "face_swap_enabled", me.faceSwap, "video_enabled", me.videoEnabled);
        });
        s.route("POST createacc/imeistatus/", c -> {
            s.me(c).status = c.str("status");
            return Json.obj("message", "saved");
        });
        s.route("POST profile/creators/bio/", c -> {
            Account me = s.me(c);
            if (!me.creator) throw new ApiError(403, "only creators have a bio");
            String bio = c.str("bio");
            if (bio.codePointCount(0, bio.length()) > 500) throw new ApiError(400, "bio is longer than 500 characters");
            me.bio = bio;
            return Json.obj("bio", bio);
        });
        s.route("POST createacc/upload/", c -> {
            Account me = s.me(c);
            if (!String.valueOf(me.id).equals(c.str("my_id"))) throw new ApiError(403, "my_id is not the token's user");
            byte[] image = c.files.get("image");
            if (image == null || image.length == 0) throw new ApiError(400, "image is required");
            st.media.put(me.pic(), image, "image/jpeg");
            me.photoUploaded = true;
            return Json.obj("status", "success", "message", "successful", "image_url", me.pic());
        });
        s.route("POST createacc/deleteacc/", c -> {
            Account me = s.me(c);
            if (me.deletionAt == 0) me.deletionAt = State.now() + 30 * State.RECENT_MS;
            return Json.obj("status", "success", "scheduled_for_display", State.date(me.deletionAt, "d MMM yyyy"));
        });
        s.route("POST profile/activity/", c -> {
            s.me(c);
            return Json.obj("status", "success");
        });
        s.route("POST createacc/dnd_status/", c -> {
            Account a = st.account(c.need("userid"));
            if (a == null) throw new ApiError(404, "no such user");
            return Json.obj("is_available", a.available);
        });
        s.route("HEAD createacc/health/", c -> null);
        s.route("POST createacc/crash/", c -> {
            c.need("stackTrace");
            st.crashes.add(c.body);
            return Json.obj("status", "success");
        });
        s.route("POST createacc/feedback/", c -> {
            Account me = s.me(c);
            st.feedback.add(Json.obj("user", me.id, "feedback", c.need("feedback"), "rating", c.str("rating")));
            return Json.obj("message", "saved");
        });
        s.route("POST createacc/reportabuse/", c -> {
            Account me = s.me(c);
            if (!Arrays.asList("Abusive", "Threatening", "Vulgarity", "Pretend to be karma employee").contains(c.str("reason"))) {
                throw new ApiError(400, "unknown reason");
            }
            if (st.account(c.str("reported")) == null) throw new ApiError(404, "no such user");
            st.reports.add(Json.obj("by", me.id, "reported", c.str("reported"), "reason", c.str("reason"), "text", c.str("rtext")));
            return Json.obj("msg", "ok");
        });
        s.route("POST createacc/saverating/", c -> {
            Account me = s.me(c);
            Account remote = st.account(c.need("remote"));
            if (remote == null || remote == me) throw new ApiError(404, "no such user");
            long stars = c.num("stars", -1);
            if (stars < 0 || stars > 5) throw new ApiError(400, "stars must be 0 to 5");
            if (stars > 0) st.stars.put(me.id + "-" + remote.id, (int) stars);
            if ("1".equals(c.str("block"))) {
                me.blocked.add(remote.id);
                me.friends.remove(remote.id);
            }
            return Json.obj("status", "success", "rating", st.rating(remote));
        });
        s.route("POST profile/block/", c -> {
            Account me = s.me(c);
            if (c.str("bid").isEmpty()) {
                List<Object> list = new ArrayList<>();
                for (long id : me.blocked) list.add(Json.obj("id", String.valueOf(id), "name", st.accounts.get(id).name));
                return Json.obj("blocklist", list);
            }
            Account b = st.account(c.str("bid"));
            return Json.obj("status", b != null && me.blocked.remove(b.id) ? "success" : "not blocked");
        });
        s.route("POST profile/recommend8/", c -> directory(st, s.me(c), c));
        s.route("POST profile/girlanalysis/", c -> analysis(st, s.me(c)));
        s.route("POST profile/friends/import/", c -> {
            Account me = s.me(c);
            for (Object id : c.list("friend_ids")) {
                Account f = st.account(String.valueOf(id));
                if (f != null && f != me && !st.blockedEitherWay(me, f)) me.friends.add(f.id);
            }
            return friends(st, me);
        });
        s.route("POST profile/friends/set/", c -> {
            Account me = s.me(c);
            Account f = st.account(c.need("friend_id"));
            if (f == null) throw new ApiError(404, "no such user");
            if (f == me) throw new ApiError(400, "cannot befriend yourself");
            if (c.bool("is_friend") && st.blockedEitherWay(me, f)) throw new ApiError(409, "blocked");
            if (c.bool("is_friend")) me.friends.add(f.id);
            else me.friends.remove(f.id);
            return Json.obj("status", "success", "friend", st.person(f));
        });
        s.route("POST profile/friends/list/", c -> friends(st, s.me(c)));
    }

    private static Map<String, Object> friends(State st, Account me) {
        List<Object> list = new ArrayList<>();
        for (long id : me.friends) list.add(st.person(st.accounts.get(id)));
        return Json.obj("status", "success", "friends", list);
    }

    /** Creators other than the viewer, neither blocked, not being deleted: online first, 20 a page. */
    private static Map<String, Object> directory(State st, Account me, RestServer.Call c) {
        List<Account> all = new ArrayList<>();
        List<Object> online = new ArrayList<>(), blocked = new ArrayList<>();
        for (Account a : st.accounts.values()) {
            if (st.online(a)) online.add(String.valueOf(a.id));
            if (a != me && st.blockedEitherWay(me, a)) blocked.add(String.valueOf(a.id));
            else if (a != me && a.creator && a.deletionAt == 0) all.add(a);
        }
        all.sort(Comparator.comparingLong((Account a) -> -a.lastActive).thenComparingLong(a -> a.id));
        int from = (int) Math.min(all.size(), Math.max(0, c.num("cursor", 0)));
        int to = Math.min(all.size(), from + 20);
        List<Object> users = new ArrayList<>();
        for (int k = from; k < to; k++) {
            Account a = all.get(k);
            Map<String, Object> p = st.person(a);
            List<State.Photo> photos = st.photosOf(a);
            p.put("display_image_url", photos.isEmpty() ? a.pic() : photos.get(0).url(".jpg"));
            p.put("avatar_source", !photos.isEmpty() ? "creator_media" : a.photoUploaded ? "upload" : "default");
            p.put("discover_position", k);
            p.put("last_active_at", State.now() - a.lastActive < 30 * State.RECENT_MS
                    ? Instant.ofEpochMilli(a.lastActive).toString() : null);
            users.add(p);
        }
        return Json.obj("users", users, "has_more", to < all.size(), "next_cursor", to < all.size() ? String.valueOf(to) : "",
                "is_agent", false, "viewer_is_creator", me.creator, "blocked_user_ids", blocked,
                "online_user_ids", online, "payment", Json.obj("upi", "", "play_billing_only", true));
    }

    /** A creator's earnings by period and where this week's earnings rank among all creators. */
    private static Map<String, Object> analysis(State st, Account me) {
        if (!me.creator) throw new ApiError(403, "only creators have earnings");
        // Periods that run to now end just after it, so an earning made this instant counts.
        long day = 24 * 3_600_000L, now = State.now() + 1, midnight = now - now % day;
        Map<String, Object> data = Json.obj("today", sum(me, midnight, now), "yesterday", sum(me, midnight - day, midnight),
                "lastsevendays", sum(me, now - 7 * day, now), "last15days", sum(me, now - 15 * day, now),
                "last30days", sum(me, now - 30 * day, now), "total", sum(me, 0, now));
        List<long[]> week = new ArrayList<>(), lastWeek = new ArrayList<>();
        for (Account a : st.accounts.values()) {
            if (!a.creator) continue;
            week.add(new long[] {a.id, Long.parseLong(sum(a, now - 7 * day, now))});
            lastWeek.add(new long[] {a.id, Long.parseLong(sum(a, now - 14 * day, now - 7 * day))});
        }
        Comparator<long[]> byEarning = Comparator.comparingLong((long[] e) -> -e[1]).thenComparingLong(e -> e[0]);
        week.sort(byEarning);
        lastWeek.sort(byEarning);
        int rank = rankOf(week, me.id), lastRank = rankOf(lastWeek, me.id);
        long mine = week.get(rank - 1)[1], before = lastWeek.get(lastRank - 1)[1];
        List<Object> leaders = new ArrayList<>();
        for (int k = 0; k < week.size() && leaders.size() < 3; k++) {
            if (week.get(k)[0] != me.id && week.get(k)[1] > 0) leaders.add(Json.obj("rank", k + 1, "earning", week.get(k)[1]));
        }
        Map<String, Object> standing = Json.obj("week_earning", mine, "rank", rank, "total_girls", week.size(),
                "last_week_rank", lastRank, "last_week_total_girls", lastWeek.size(), "rank_change", lastRank - rank,
                "other_leaders", leaders, "best_weekly_earning", Math.max(mine, before),
                "new_personal_record", mine > before && mine > 0);
        if (rank > 1) {
            standing.put("next_rank", rank - 1);
            standing.put("amount_to_next_rank", week.get(rank - 2)[1] - mine);
        }
        return Json.obj("girldata", data, "standing", standing);
    }

    private static int rankOf(List<long[]> sorted, long id) {
        for (int k = 0; k < sorted.size(); k++) if (sorted.get(k)[0] == id) return k + 1;
        return sorted.size();
    }

    private static String sum(Account a, long from, long to) {
        double total = 0;
        for (Map<String, Object> e : a.earnings) {
            long at = (Long) e.get("at");
            if (at >= from && at < to) total += (Double) e.get("amount");
        }
        return String.valueOf(Math.round(total));
    }
}
