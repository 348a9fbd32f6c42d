// Stand-in for DataSnapshot of Firebase Realtime Database (firebase-database): the value of one
// place in the in-memory tree (see FirebaseDatabase) at the moment a listener was called.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public DataSnapshot child(String path) {
        DatabaseReference child = ref.child(path);
        return new DataSnapshot(child, FirebaseDatabase.at(value, FirebaseDatabase.join("", path)));
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    /** String, Long, Double, Boolean, a Map of the children, or null, as the real library gives them. */
    public Object getValue() {
        return plain(value);
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) child.getKey(), plain(child.getValue()));
        }
        return copy;
    }
}
