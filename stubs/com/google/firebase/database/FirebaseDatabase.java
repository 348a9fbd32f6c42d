// Stand-in for FirebaseDatabase of Firebase Realtime Database (firebase-database), which no registry
// here serves. Each database URL has one in-memory tree shared by the whole process: the app listens
// to it and the backend replacement, running in the same JVM, writes into it through the same public
// calls (getReference(path).child(..).push().setValue(..), updateChildren, removeValue,
// ServerValue.TIMESTAMP). Listeners are called on the Android main thread, as the real library does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static final int[] lastPushRandom = new int[12];
    private static long lastPushTime;

    /**
     * Firebase's key order: keys that read as 32-bit integers first, by value, then the others as
     * strings.
     */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a);
        Integer y = intKey(b);
        if (x != null && y != null) return Integer.compare(x, y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    final String url;
    /** Null, a leaf (String, Long, Double, Boolean) or a TreeMap in KEY_ORDER; never changed in place. */
    private Object root;
    private final List<Query.Registration> registrations = new ArrayList<>();
    /** Writes to run when this client's connection drops (path to value, null removes). */
    private final Map<String, Object> onDisconnect = new LinkedHashMap<>();

    private FirebaseDatabase(String url) {
        this.url = url;
    }

    public static FirebaseDatabase getInstance() {
        String url = FirebaseApp.getInstance().getOptions().getDatabaseUrl();
        if (url == null) {
            throw new DatabaseException("Failed to get FirebaseDatabase instance: Specify DatabaseURL"
                    + " within FirebaseApp or from your getInstance() call.");
        }
        return getInstance(url);
    }

    /** The tree belongs to the URL, whichever app asks for it. */
    public static FirebaseDatabase getInstance(FirebaseApp app, String url) {
        return getInstance(url);
    }

    public static FirebaseDatabase getInstance(String url) {
        URI uri;
        try {
            uri = URI.create(url.trim());
        } catch (RuntimeException e) {
            uri = null;
        }
        if (uri == null || uri.getHost() == null || !"https".equalsIgnoreCase(uri.getScheme())) {
            throw new DatabaseException("Invalid Firebase Database url specified: " + url);
        }
        String key = "https://" + uri.getHost().toLowerCase(Locale.ROOT)
                + (uri.getPort() < 0 ? "" : ":" + uri.getPort());
        synchronized (INSTANCES) {
            return INSTANCES.computeIfAbsent(key, FirebaseDatabase::new);
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, join("", path));
    }

    /**
     * Drops this client's connection as the server sees it: the onDisconnect writes queued so far
     * run now.
     */
    public void goOffline() {
        Map<String, Object> writes;
        synchronized (this) {
            writes = new LinkedHashMap<>(onDisconnect);
            onDisconnect.clear();
        }
        if (!writes.isEmpty()) write(writes);
    }

    synchronized void queueOnDisconnect(String path, Object value) {
        onDisconnect.put(path, value);
    }

    /** Applies the writes (path to value, null removes) as one change, then raises the events. */
    Task<Void> write(Map<String, Object> writes) {
        long now = System.currentTimeMillis();
        Map<String, Object> resolved = new LinkedHashMap<>();
        for (Map.Entry<String, Object> w : writes.entrySet()) {
            resolved.put(w.getKey(), normalize(w.getValue(), now));
        }
        synchronized (this) {
            for (Map.Entry<String, Object> w : resolved.entrySet()) {
                root = with(root, segments(w.getKey()), 0, w.getValue());
            }
            for (Query.Registration registration : registrations) registration.update(root);
        }
        return Tasks.forResult(null);
    }

    synchronized void register(Query.Registration registration, boolean keep) {
        registration.update(root);
        if (keep) registrations.add(registration);
    }

    synchronized void unregister(Query query, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Query.Registration registration = registrations.get(i);
            if (registration.listener() == listener && registration.query.sameAs(query)) {
                registration.active = false;
                registrations.remove(i);
            }
        }
    }

    static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    static Object at(Object node, String path) {
        for (String key : segments(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object with(Object node, String[] path, int depth, Object value) {
        if (depth == path.length) return value;
        // Removing below a leaf leaves the leaf as it is.
        if (value == null && !(node instanceof Map)) return node;
        TreeMap<String, Object> copy = node instanceof Map
                ? new TreeMap<>((SortedMap<String, Object>) node) : new TreeMap<>(KEY_ORDER);
        Object child = with(copy.get(path[depth]), path, depth + 1, value);
        if (child == null) copy.remove(path[depth]);
        else copy.put(path[depth], child);
        return copy.isEmpty() ? null : copy;
    }

    /**
     * Turns a written value into the tree's form: integral numbers become Long, maps and lists
     * become nodes (empty ones vanish), ServerValue.TIMESTAMP becomes the write's time.
     */
    private static Object normalize(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long
                || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0e18 ? (Object) (long) d : (Object) d;
        }
        Map<String, Object> children = new LinkedHashMap<>();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.containsKey(".sv")) {
                if ("timestamp".equals(map.get(".sv"))) return now;
                throw new DatabaseException("Invalid server value: " + map.get(".sv"));
            }
            for (Map.Entry<?, ?> e : map.entrySet()) children.put(String.valueOf(e.getKey()), e.getValue());
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) children.put(String.valueOf(i), list.get(i));
        } else {
            throw new DatabaseException("Failed to parse node with class " + value.getClass());
        }
        TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : children.entrySet()) {
            Object child = normalize(e.getValue(), now);
            if (child != null) node.put(e.getKey(), child);
        }
        return node.isEmpty() ? null : node;
    }

    static String join(String path, String child) {
        StringBuilder joined = new StringBuilder(path);
        for (String key : child.split("/")) {
            if (key.isEmpty()) continue;
            if (joined.length() > 0) joined.append('/');
            joined.append(key);
        }
        return joined.toString();
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private static Integer intKey(String key) {
        try {
            int value = Integer.parseInt(key);
            return String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Firebase's push ids: 8 characters of time, then 12 random ones that count up within a millisecond. */
    static synchronized String pushId() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) lastPushRandom[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastPushRandom[i] == 63) lastPushRandom[i--] = 0;
            if (i >= 0) lastPushRandom[i]++;
        }
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        return new String(id);
    }
}
