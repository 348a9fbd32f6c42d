// Stands for the app's REST backend's data (stubs/): accounts, tokens, wallets, gifts, chat, friends,
// blocks, ratings, creators' media, videos and uploads, kept in memory while the server runs, with
// a small seed of creators so that the directory and the feed have content.
package com.evvoro.stubs;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class State {
    static final String MEDIA = "https://media.mediahub.example/";
    static final String AVATAR = "https://api.mediahub.example/createacc/avatar/";
    static final long ONLINE_MS = 20 * 60_000L, RECENT_MS = 24 * 3_600_000L;
    static final double SIGNUP_BONUS = 10;

    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> byToken = new HashMap<>();
    final Map<String, Account> byDevice = new HashMap<>();
    final Map<String, Integer> stars = new HashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>(), reports = new ArrayList<>(),
            crashes = new ArrayList<>();
    final Map<Long, Gift> gifts = new LinkedHashMap<>();
    final Map<Long, Video> videos = new LinkedHashMap<>();
    final Map<Long, Photo> photos = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, Member> members = new HashMap<>();
    final Map<Long, List<long[]>> events = new HashMap<>();
    long nextEventId = 1;
    final Media media = new Media();
    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 1001, nextId = 1;

    static final class Account {
        long id;
        String token, androidId = "", name = "Anonymous", gender = "", city = "", region = "",
                country = "India", status = "Love is life", callRate = "3.50", bio = "", youtube = "";
        boolean creator, genderVerified, videoEnabled, faceSwap, available = true, vip, photoUploaded;
        int age;
        long lastActive, deletionAt;
        double offered, added, earned;
        List<String> languages = new ArrayList<>(), categories = new ArrayList<>();
        final Set<Long> friends = new LinkedHashSet<>(), blocked = new LinkedHashSet<>(),
                reportedVideos = new LinkedHashSet<>();
        final List<Map<String, Object>> passbook = new ArrayList<>();
        final List<Map<String, Object>> earnings = new ArrayList<>();
        Map<String, Object> bank;
        final Map<String, String> devices = new LinkedHashMap<>();

        String pic() {
            return AVATAR + id + "/";
        }

        double balance() {
            return offered + added;
        }
    }

    static final class Gift {
        long uid, sender, receiver, at;
        String name, cost, virtual, code, clientId;
        boolean accepted, rejected, cancelled;
        final Set<Long> hiddenBy = new LinkedHashSet<>();
    }

    static final class Video {
        long id, creator;
        String title;
        int duration, width = 720, height = 1280;
        final Set<Long> likes = new LinkedHashSet<>(), views = new LinkedHashSet<>();

        String url(String kind) {
            return MEDIA + "creators/" + creator + "/video-" + id + kind;
        }
    }

    static final class Photo {
        long id, creator;
        String caption;

        String url(String kind) {
            return MEDIA + "creators/" + creator + "/photo-" + id + kind;
        }
    }

    static final class Comment {
        long id, video, author;
        String body;
        boolean removed;
    }

    static final class Upload {
        String id, key, filename, contentType, mediaType, title, caption, sha256, state = "uploading";
        long owner, size;
        final java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
    }

    static final class Message {
        long id, sender, recipient, at;
        String thread, text, clientId;
    }

    /** One user's side of a thread: read mark and the message id its history was cleared through. */
    static final class Member {
        long id, user, peer, lastRead, clearedThrough;
        String thread;
    }

    State() {
        seed();
    }

    long nextId() {
        return nextId++;
    }

    String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    Account create(String androidId, String name) {
        Account a = new Account();
        a.id = nextUserId++;
        a.token = newToken();
        a.androidId = androidId;
        a.name = name;
        a.lastActive = now();
        accounts.put(a.id, a);
        byToken.put(a.token, a);
        if (!androidId.isEmpty()) byDevice.put(androidId, a);
        media.placeholder(AVATAR + a.id + "/");
        return a;
    }

    Account account(String id) {
        try {
            return accounts.get(Long.parseLong(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String date(long ms, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    static String amount(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.2f", v);
    }

    void ledger(Account a, double amount, String type, String status) {
        long t = now();
        a.passbook.add(Json.obj("amount", amount(amount), "status", status, "date", date(t, "MM/dd/yyyy"),
                "time", date(t, "HH:mm:ss"), "type", type));
    }

    void earn(Account a, double amount, String type) {
        a.earned += amount;
        a.earnings.add(Json.obj("amount", amount, "at", now()));
        ledger(a, amount, type, "success");
    }

    boolean blockedEitherWay(Account a, Account b) {
        return a.blocked.contains(b.id) || b.blocked.contains(a.id);
    }

    String rating(Account a) {
        int n = 0, sum = 0;
        for (Map.Entry<String, Integer> e : stars.entrySet()) {
            if (e.getKey().endsWith("-" + a.id) && e.getValue() > 0) {
                n++;
                sum += e.getValue();
            }
        }
        return n == 0 ? "0" : String.format(Locale.US, "%.1f", sum / (double) n);
    }

    boolean online(Account a) {
        return now() - a.lastActive < ONLINE_MS;
    }

    /** The person record ("P") every profile, directory and friend answer carries. */
    Map<String, Object> person(Account a) {
        boolean online = online(a);
        return Json.obj("user_id", String.valueOf(a.id), "profile_name", a.name, "profile_image_url", a.pic(),
                "gender", a.gender, "gender_verified", a.genderVerified, "is_creator", a.creator,
                "rating", rating(a), "status", a.status, "city", a.city, "country", a.country,
                "is_available", a.available, "online", online, "vip", a.vip ? "1" : "0",
                "video_enabled", a.videoEnabled, "face_swap_enabled", a.faceSwap, "call_rate", a.callRate);
    }

    Map<String, Object> presence(Account a, Map<String, Object> into) {
        boolean online = online(a);
        into.put("recently_active", !online && now() - a.lastActive < RECENT_MS);
        into.put("callable_now", online && a.available);
        return into;
    }

    List<Video> videosOf(Account creator, Account viewer) {
        List<Video> list = new ArrayList<>();
        for (Video v : videos.values()) {
            if (v.creator == creator.id && (viewer == null || !viewer.reportedVideos.contains(v.id))) list.add(v);
        }
        return list;
    }

    List<Photo> photosOf(Account creator) {
        List<Photo> list = new ArrayList<>();
        for (Photo p : photos.values()) if (p.creator == creator.id) list.add(p);
        return list;
    }

    Video addVideo(long creator, String title, int seconds) {
        Video v = new Video();
        v.id = nextId();
        v.creator = creator;
        v.title = title;
        v.duration = seconds;
        videos.put(v.id, v);
        return v;
    }

    Photo addPhoto(long creator, String caption) {
        Photo p = new Photo();
        p.id = nextId();
        p.creator = creator;
        p.caption = caption;
        photos.put(p.id, p);
        return p;
    }

    private void seed() {
        String[][] seed = {
                {"Aanya", "Mumbai", "Maharashtra", "Singer and storyteller. Ask me for a song.", "Hindi,English", "Music,Talk"},
                {"Meera", "Pune", "Maharashtra", "Yoga mornings, chai evenings.", "Marathi,Hindi,English", "Wellness"},
                {"Kavya", "Chennai", "Tamil Nadu", "Movie buff; let us talk cinema.", "Tamil,English", "Movies"},
                {"Riya", "Delhi", "Delhi", "", "Hindi,Punjabi", "Talk"},
        };
        long start = now();
        for (int k = 0; k < seed.length; k++) {
            // Each creator signs in from its own device, "creator-device-1" and on.
            Account a = create("creator-device-" + (k + 1), seed[k][0]);
            a.creator = true;
            a.gender = "female";
            a.genderVerified = true;
            a.videoEnabled = k % 2 == 0;
            a.city = seed[k][1];
            a.region = seed[k][2];
            a.bio = seed[k][3];
            a.age = 22 + k;
            a.callRate = "6.00";
            a.languages.addAll(Arrays.asList(seed[k][4].split(",")));
            a.categories.addAll(Arrays.asList(seed[k][5].split(",")));
            // The first two are online at start, the third was active two hours ago, the last a
            // month ago.
            a.lastActive = k < 2 ? start : start - (k == 2 ? 2 * 3_600_000L : 30 * RECENT_MS);
            for (int p = 1; p <= 3 - k % 2; p++) media.putPlaceholder(addPhoto(a.id, a.name + " " + p));
            for (int v = 1; v <= 2; v++) media.putPlaceholder(addVideo(a.id, a.name + (v == 1 ? " says hi" : " on a walk"), 8 + 7 * v));
        }
        for (Map<String, Object> g : GIFTS) media.placeholder((String) g.get("image_url"));
        media.placeholder("https://api.streamapp.example/media/help/recharge.mp4");
    }

    static final List<Map<String, Object>> GIFTS = new ArrayList<>();

    static {
        // Name, cost (what the receiver earns too), virtual ("1": a virtual gift, which can be accepted), code.
        String[][] catalog = {{"Rose", "10", "1", "rose"}, {"Chocolate", "20", "1", "chocolate"},
                {"Teddy", "50", "1", "teddy"}, {"Ring", "100", "1", "ring"}};
        for (String[] g : catalog) {
            GIFTS.add(Json.obj("name", g[0], "cost", g[1], "virtual", g[2], "code", g[3],
                    "image_url", "https://api.service.example/media/gifts/" + g[3] + ".jpg"));
        }
    }
}
