// Stand-in for Query of Firebase Realtime Database (firebase-database): a view of one place in the
// process-wide tree (see FirebaseDatabase), with the ordering and limits the app calls (orderByKey,
// startAt, limitToFirst), and child and value listeners called on the Android main thread.
package com.google.firebase.database;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase database;
    final String path;
    private final boolean orderByKey;
    private final String startAtKey;
    private final int limitToFirst;

    Query(FirebaseDatabase database, String path, boolean orderByKey, String startAtKey, int limitToFirst) {
        this.database = database;
        this.path = path;
        this.orderByKey = orderByKey;
        this.startAtKey = startAtKey;
        this.limitToFirst = limitToFirst;
    }

    /**
     * Calling this on a query that already has an order gives a new query here, whereas Firebase
     * throws IllegalArgumentException for a second orderBy call.
     */
    public Query orderByKey() {
        return new Query(database, path, true, startAtKey, limitToFirst);
    }

    /** Keeps the children whose key is at or after the given one (by key order). */
    public Query startAt(String value) {
        return new Query(database, path, orderByKey, value, limitToFirst);
    }

    /**
     * A limit that is already set is replaced here, whereas Firebase throws when a second limit is
     * set on the same query.
     */
    public Query limitToFirst(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        return new Query(database, path, orderByKey, startAtKey, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.register(new Registration(this, null, listener), true);
        return listener;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.register(new Registration(this, listener, null), true);
        return listener;
    }

    /** The listener hears the current value once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.register(new Registration(this, listener, null), false);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unregister(this, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unregister(this, listener);
    }

    boolean sameAs(Query other) {
        return database == other.database && path.equals(other.path) && orderByKey == other.orderByKey
                && Objects.equals(startAtKey, other.startAtKey) && limitToFirst == other.limitToFirst;
    }

    /** The node at the path, or with a constraint the children it keeps, in order (null when none). */
    @SuppressWarnings("unchecked")
    Object view(Object tree) {
        Object node = FirebaseDatabase.at(tree, path);
        if (!orderByKey && startAtKey == null && limitToFirst == 0) return node;
        if (!(node instanceof TreeMap)) return null;
        // Children follow the TreeMap's String.compareTo order, so keys such as "10" and "9" sort
        // as text, whereas Firebase puts keys that parse as 32-bit integers first, in numeric
        // order.
        TreeMap<String, Object> children = (TreeMap<String, Object>) node;
        Map<String, Object> kept = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child
                : (startAtKey == null ? children : children.tailMap(startAtKey, true)).entrySet()) {
            if (limitToFirst > 0 && kept.size() == limitToFirst) break;
            kept.put(child.getKey(), child.getValue());
        }
        return kept.isEmpty() ? null : kept;
    }

    /** One listener on one query; remembers what it last heard so only changes are raised. */
    static final class Registration {
        final Query query;
        private final ValueEventListener valueListener;
        private final ChildEventListener childListener;
        private boolean heard;
        private Object seen;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        Object listener() {
            return valueListener != null ? valueListener : childListener;
        }

        /** Called under the database's lock with the new tree; posts the events it causes. */
        @SuppressWarnings("unchecked")
        void update(Object tree) {
            Object view = query.view(tree);
            if (heard && Objects.equals(view, seen)) return;
            Object before = seen;
            heard = true;
            seen = view;
            DatabaseReference ref = query.getRef();
            if (valueListener != null) {
                DataSnapshot snapshot = new DataSnapshot(ref, view);
                FirebaseDatabase.post(() -> {
                    if (active) valueListener.onDataChange(snapshot);
                });
                return;
            }
            Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before : Collections.emptyMap();
            Map<String, Object> now = view instanceof Map ? (Map<String, Object>) view : Collections.emptyMap();
            for (Map.Entry<String, Object> child : old.entrySet()) {
                if (now.containsKey(child.getKey())) continue;
                DataSnapshot snapshot = new DataSnapshot(ref.child(child.getKey()), child.getValue());
                FirebaseDatabase.post(() -> {
                    if (active) childListener.onChildRemoved(snapshot);
                });
            }
            String previous = null;
            for (Map.Entry<String, Object> child : now.entrySet()) {
                Object was = old.get(child.getKey());
                DataSnapshot snapshot = new DataSnapshot(ref.child(child.getKey()), child.getValue());
                String previousKey = previous;
                previous = child.getKey();
                if (was == null) {
                    FirebaseDatabase.post(() -> {
                        if (active) childListener.onChildAdded(snapshot, previousKey);
                    });
                } else if (!was.equals(child.getValue())) {
                    FirebaseDatabase.post(() -> {
                        if (active) childListener.onChildChanged(snapshot, previousKey);
                    });
                }
            }
        }
    }
}
