// Stands for communications/v1 of the app's REST backend (stubs/), called with a Bearer token: chat
// threads, history, event sync, send, read, delete; device (FCM token) registration; and the
// Firebase custom token (HS256 JWT) that the Firebase Auth stand-in verifies.
package com.evvoro.stubs;

import com.evvoro.stubs.RestServer.ApiError;
import com.evvoro.stubs.State.Account;
import com.evvoro.stubs.State.Member;
import com.evvoro.stubs.State.Message;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class CommsRoutes {
    private static final String API = "communications/v1/";

    private CommsRoutes() {
    }

    static void register(RestServer s) {
        State st = s.state;
        s.route("POST " + API + "chat/send/", c -> {
            Account me = s.me(c);
            Account peer = peer(st, me, c.str("peer_id"));
            String clientId = c.need("client_message_id");
            for (Message m : st.messages) if (m.sender == me.id && clientId.equals(m.clientId)) return Json.obj("message", json(m));
            if (st.blockedEitherWay(me, peer)) throw new ApiError(403, "blocked");
            String text = Normalizer.normalize(c.str("text"), Normalizer.Form.NFKC).trim();
            if (!validText(text)) throw new ApiError(400, "text must be 1 to 500 characters, no digits");
            Message m = new Message();
            m.id = st.messages.size() + 1L;
            m.sender = me.id;
            m.recipient = peer.id;
            m.thread = thread(me.id, peer.id);
            m.text = text;
            m.at = State.now();
            m.clientId = clientId;
            st.messages.add(m);
            member(st, me.id, peer.id);
            member(st, peer.id, me.id);
            event(st, me.id, m);
            ChatEvents.inbox(peer.id, event(st, peer.id, m), m);
            return Json.obj("message", json(m));
        });
        s.route("GET " + API + "chat/threads/", c -> {
            Account me = s.me(c);
            long beforeMessage = c.queryNum("before_message_id", Long.MAX_VALUE);
            long beforeMember = c.queryNum("before_membership_id", Long.MAX_VALUE);
            List<Object[]> rows = new ArrayList<>();
            for (Member mb : st.members.values()) {
                Message last = mb.user == me.id ? last(st, mb) : null;
                if (last == null) continue;
                // Newest thread first; the cursor is the (last message, membership) pair.
                if (last.id < beforeMessage || last.id == beforeMessage && mb.id < beforeMember) rows.add(new Object[] {mb, last});
            }
            rows.sort(Comparator.comparingLong((Object[] r) -> -((Message) r[1]).id).thenComparingLong(r -> -((Member) r[0]).id));
            int limit = (int) Math.max(1, c.queryNum("limit", 50));
            List<Object> threads = new ArrayList<>();
            for (Object[] r : rows.subList(0, Math.min(limit, rows.size()))) {
                Member mb = (Member) r[0];
                Message last = (Message) r[1];
                Account peer = st.accounts.get(mb.peer);
                threads.add(Json.obj("thread_id", mb.thread, "peer_id", String.valueOf(peer.id), "peer_name", peer.name,
                        "peer_pic", peer.pic(), "last_message_id", String.valueOf(last.id),
                        "last_read_message_id", String.valueOf(mb.lastRead), "last_message_at_ms", last.at,
                        "last_message_text", last.text, "last_message_sender_id", String.valueOf(last.sender),
                        "unread_count", unread(st, mb)));
            }
            boolean more = rows.size() > limit;
            Object[] end = more ? rows.get(limit - 1) : null;
            List<long[]> mine = st.events.getOrDefault(me.id, List.of());
            return Json.obj("threads", threads, "has_more", more, "next_cursor", end == null ? null
                    : Json.obj("before_message_id", String.valueOf(((Message) end[1]).id),
                            "before_membership_id", String.valueOf(((Member) end[0]).id)),
                    "latest_event_id", mine.isEmpty() ? 0L : mine.get(mine.size() - 1)[0]);
        });
        s.route("GET " + API + "chat/sync/", c -> {
            Account me = s.me(c);
            long after = Math.max(0, c.queryNum("after_event_id", 0));
            int limit = (int) Math.max(1, c.queryNum("limit", 100));
            List<Object> events = new ArrayList<>();
            long next = after;
            boolean more = false;
            for (long[] e : st.events.getOrDefault(me.id, List.of())) {
                if (e[0] <= after) continue;
                if (events.size() == limit) {
                    more = true;
                    break;
                }
                Message m = st.messages.get((int) e[1] - 1);
                // What the user cleared stays out, as in history and threads; the cursor passes it.
                if (m.id > st.members.get(me.id + ":" + m.thread).clearedThrough) {
                    events.add(Json.obj("event_id", e[0], "message", json(m)));
                }
                next = e[0];
            }
            return Json.obj("events", events, "next_event_id", next, "has_more", more);
        });
        s.route("GET " + API + "chat/history/", c -> {
            Account me = s.me(c);
            Account peer = peer(st, me, c.query.getOrDefault("peer_id", ""));
            Member mb = st.members.get(me.id + ":" + thread(me.id, peer.id));
            long before = c.queryNum("before_message_id", Long.MAX_VALUE);
            List<Object> page = new ArrayList<>();
            int limit = (int) Math.max(1, c.queryNum("limit", 50));
            boolean more = false;
            for (int k = st.messages.size() - 1; mb != null && k >= 0; k--) {
                Message m = st.messages.get(k);
                if (!m.thread.equals(mb.thread) || m.id >= before || m.id <= mb.clearedThrough) continue;
                if (page.size() == limit) {
                    more = true;
                    break;
                }
                page.add(0, json(m));
            }
            return Json.obj("messages", page, "has_more", more);
        });
        s.route("POST " + API + "chat/read/", c -> {
            Account me = s.me(c);
            Account peer = peer(st, me, c.str("peer_id"));
            Member mb = st.members.get(me.id + ":" + thread(me.id, peer.id));
            Message last = mb == null ? null : last(st, mb);
            long through = c.num("through_message_id", 0);
            if (last == null || through <= 0 || through > last.id) throw new ApiError(400, "through_message_id is not in this thread");
            if (through > mb.lastRead) {
                mb.lastRead = through;
                ChatEvents.receipt(mb.thread, me.id, through);
            }
            return Json.obj("last_read_message_id", String.valueOf(mb.lastRead));
        });
        s.route("POST " + API + "chat/delete/", c -> {
            Account me = s.me(c);
            Account peer = peer(st, me, c.str("peer_id"));
            Member mb = st.members.get(me.id + ":" + thread(me.id, peer.id));
            if (mb != null) clear(st, mb);
            return Json.obj("status", "success");
        });
        s.route("POST " + API + "chat/delete-all/", c -> {
            Account me = s.me(c);
            for (Member mb : st.members.values()) if (mb.user == me.id) clear(st, mb);
            return Json.obj("status", "success");
        });
        s.route("POST " + API + "devices/register/", c -> {
            Account me = s.me(c);
            prod(c);
            me.devices.put(c.need("installation_id"), c.need("fcm_token"));
            return Json.obj("status", "success", "push_ready", true);
        });
        s.route("POST " + API + "devices/unregister/", c -> {
            Account me = s.me(c);
            prod(c);
            me.devices.remove(c.need("installation_id"));
            return Json.obj("status", "success");
        });
        s.route("POST " + API + "firebase/token/", c -> {
            Account me = s.me(c);
            prod(c);
            return Json.obj("firebase_token", firebaseToken(String.valueOf(me.id)), "firebase_uid", String.valueOf(me.id),
                    "environment", "prod");
        });
    }

    /**
     * A Firebase custom token: HS256 JWT over {"uid","iat","exp"} (one hour), keyed by the
     * evvoro.stubs.tokenSecret property, which the Firebase Auth stand-in checks.
     */
    static String firebaseToken(String uid) throws Exception {
        long iat = State.now() / 1000;
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // Real Firebase Auth custom tokens are RS256, signed with a service account's private key,
        // and carry iss, sub and aud claims as well as uid, iat and exp; this token has only uid,
        // iat and exp and an HMAC signature, so Firebase itself would reject it.
        String signed = b64.encodeToString(Json.write(Json.obj("alg", "HS256", "typ", "JWT")).getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(Json.write(Json.obj("uid", uid, "iat", iat, "exp", iat + 3600)).getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(System.getProperty("evvoro.stubs.tokenSecret", "evvoro-stubs-firebase-token-secret")
                .getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return signed + "." + b64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.US_ASCII)));
    }

    private static void prod(RestServer.Call c) {
        if (!"prod".equals(c.str("environment"))) throw new ApiError(400, "environment must be prod");
    }

    /** "<lower id>-<higher id>", as the app's ChatPaths.threadId. */
    static String thread(long a, long b) {
        return Math.min(a, b) + "-" + Math.max(a, b);
    }

    private static Account peer(State st, Account me, String id) {
        Account peer = st.account(id);
        if (peer == null || peer == me) throw new ApiError(404, "no such peer");
        return peer;
    }

    /** The app's own rule (ChatTextValidator): 1..500 code points, ≤ 2000 bytes, no digits or controls. */
    private static boolean validText(String text) {
        if (text.isEmpty() || text.codePointCount(0, text.length()) > 500 || text.getBytes(StandardCharsets.UTF_8).length > 2000) {
            return false;
        }
        return text.codePoints().noneMatch(cp -> Character.isDigit(cp)
                || (Character.getType(cp) == Character.CONTROL || Character.getType(cp) == Character.SURROGATE) && cp != '\n' && cp != '\t');
    }

    private static void member(State st, long user, long peer) {
        String key = user + ":" + thread(user, peer);
        if (st.members.containsKey(key)) return;
        Member mb = new Member();
        mb.id = st.members.size() + 1L;
        mb.user = user;
        mb.peer = peer;
        mb.thread = thread(user, peer);
        st.members.put(key, mb);
    }

    private static long event(State st, long user, Message m) {
        long id = st.nextEventId++;
        st.events.computeIfAbsent(user, k -> new ArrayList<>()).add(new long[] {id, m.id});
        return id;
    }

    private static Message last(State st, Member mb) {
        for (int k = st.messages.size() - 1; k >= 0; k--) {
            Message m = st.messages.get(k);
            if (m.thread.equals(mb.thread)) return m.id > mb.clearedThrough ? m : null;
        }
        return null;
    }

    private static int unread(State st, Member mb) {
        int n = 0;
        for (Message m : st.messages) {
            if (m.thread.equals(mb.thread) && m.recipient == mb.user && m.id > Math.max(mb.lastRead, mb.clearedThrough)) n++;
        }
        return n;
    }

    private static void clear(State st, Member mb) {
        Message last = last(st, mb);
        if (last != null) mb.clearedThrough = last.id;
    }

    static Map<String, Object> json(Message m) {
        return Json.obj("message_id", String.valueOf(m.id), "thread_id", m.thread, "sender_id", String.valueOf(m.sender),
                "recipient_id", String.valueOf(m.recipient), "text", m.text, "created_at_ms", m.at,
                "client_message_id", m.clientId);
    }
}
