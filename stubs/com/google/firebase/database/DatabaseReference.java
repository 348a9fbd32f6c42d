// Stand-in for DatabaseReference of Firebase Realtime Database (firebase-database): one place in the
// process-wide tree (see FirebaseDatabase) that the app and the backend replacement write through.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, false, null, 0);
    }

    /** The path may hold several keys, as in "environments/prod/v1". */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.join(path, pathString));
    }

    /** A new child under a push id, which sorts after the ids pushed before it. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushId());
    }

    /** Null removes the value. */
    public Task<Void> setValue(Object value) {
        return database.write(Collections.singletonMap(path, value));
    }

    /** Writes each entry (its key a path below this place) as one change. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            writes.put(FirebaseDatabase.join(path, entry.getKey()), entry.getValue());
        }
        return database.write(writes);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(database, path);
    }

    /** The last key of the path; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public String toString() {
        return database.url + "/" + path;
    }
}
